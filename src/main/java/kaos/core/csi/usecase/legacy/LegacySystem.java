/*
 * Declares two legacy operations, each taking a requestor identifier and returning whether it
 * succeeded.
 */
package kaos.core.csi.usecase.legacy;

public interface LegacySystem
{
  boolean anotherLegacyAction(String requestorId);
  boolean legacyAction(String requestorId);
}
