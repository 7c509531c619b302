package fr.fenvavio.ui.models.richobject;

import java.util.ArrayList;
import java.util.List;

/**
 * A service of a rich-object group: its elements in document order.
 */
public class RichObjectServiceModel {

	private final List<RichObjectElementModel> m_elementList = new ArrayList<RichObjectElementModel>();

	public List<RichObjectElementModel> getElementList() {
		return m_elementList;
	}
}
