package unnamed;

import com.belbemex.core.models.components.letterscomponent.Row;
import com.rentavan.grids.core.AdapterSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters grid's size: one grid row per letter row that it is given.
 */
public class GridAdapterSpec implements AdapterSpec {
	private List<Row> rows = new ArrayList<>();

	public void setRows(List<Row> rows) {
		this.rows = rows != null ? rows : new ArrayList<Row>();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}
}
