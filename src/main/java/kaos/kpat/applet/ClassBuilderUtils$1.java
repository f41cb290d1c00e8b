/*
 * Declares an empty package-private class with no fields or methods.
 */
package kaos.kpat.applet;

class ClassBuilderUtils$1 {
}
