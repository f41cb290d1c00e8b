package kaos.kpat.applet;

/**
 * The renderer of lists filled from the Jena based ontology services: it shows names the same
 * way as JTPListCellRenderer (short name, full name as tooltip).
 */
public class JenaListCellRenderer extends JTPListCellRenderer {
}
