package kaos.kpat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table model that wraps another one and shows its rows sorted on a column. Clicking a column
 * header sorts on that column, ascending first and descending on the next click. Rows given to
 * getValueAt/setValueAt are view rows; they are mapped onto the wrapped model's rows.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private TableModel _model;
    /**
     * Entry i is the model row shown at view row i.
     */
    private int[] _indexes = new int[0];
    /**
     * -1 means unsorted: rows show in model order until a header is clicked.
     */
    private int _sortColumn = -1;
    private boolean _ascending = true;

    public TableSorter(TableModel model) {
	_model = model;
	_model.addTableModelListener(this);
	reallocateIndexes();
    }

    /**
     * The wrapped model has changed: rebuild the row map, sort again and tell the view.
     */
    public void tableChanged(TableModelEvent e) {
	// Rebuilding resets the map to model order, so sorting must follow or the view would lose its
	// order.
	reallocateIndexes();
	sort();
	fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Makes a click on a header of the table sort on that column.
     */
    public void addMouseListenerToHeaderInTable(JTable table) {
	final JTable tableView = table;
	tableView.setColumnSelectionAllowed(false);
	tableView.getTableHeader().addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    TableColumnModel columnModel = tableView.getColumnModel();
		    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		    if (viewColumn < 0) {
			return;
		    }
		    int column = tableView.convertColumnIndexToModel(viewColumn);
		    if (e.getClickCount() == 1 && column != -1) {
			// A second click on the same column flips the order; a newly chosen column always
			// starts ascending.
			_ascending = (column == _sortColumn) ? !_ascending : true;
			_sortColumn = column;
			sort();
			fireTableChanged(new TableModelEvent(TableSorter.this));
		    }
		}
	    });
    }

    public int getRowCount() {
	return _indexes.length;
    }

    public int getColumnCount() {
	return _model.getColumnCount();
    }

    public String getColumnName(int column) {
	return _model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
	return _model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
	return _model.isCellEditable(_indexes[row], column);
    }

    /**
     * row is a view row below getRowCount; with indexes [1, 2, 0], view row 0 reads model row 1.
     */
    public Object getValueAt(int row, int column) {
	return _model.getValueAt(_indexes[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
	_model.setValueAt(value, _indexes[row], column);
    }

    private void reallocateIndexes() {
	int rowCount = _model.getRowCount();
	_indexes = new int[rowCount];
	for (int row = 0; row < rowCount; row++) {
	    _indexes[row] = row;
	}
    }

    /**
     * Insertion sort on the model rows (tables here are small), stable for equal values.
     */
    private void sort() {
	if (_sortColumn < 0) {
	    return;
	}
	for (int i = 1; i < _indexes.length; i++) {
	    int current = _indexes[i];
	    int j = i - 1;
	    // Strict greater-than leaves equal rows in their current order, which keeps the sort
	    // stable.
	    while (j >= 0 && compareRows(_indexes[j], current) > 0) {
		_indexes[j + 1] = _indexes[j];
		j--;
	    }
	    _indexes[j + 1] = current;
	}
    }

    /**
     * Compares two model rows on the sort column. Nulls come first; values of the same
     * Comparable class compare naturally, anything else by its text.
     */
    private int compareRows(int row1, int row2) {
	Object o1 = _model.getValueAt(row1, _sortColumn);
	Object o2 = _model.getValueAt(row2, _sortColumn);
	int result;
	if (o1 == null && o2 == null) {
	    result = 0;
	} else if (o1 == null) {
	    result = -1;
	} else if (o2 == null) {
	    result = 1;
	} else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
	    result = ((Comparable)o1).compareTo(o2);
	} else {
	    // Mixed classes compare as text, so Integer 10 sorts before String "9".
	    result = o1.toString().compareTo(o2.toString());
	}
	// Descending negates the whole result, so nulls then come last.
	return _ascending ? result : -result;
    }
}
