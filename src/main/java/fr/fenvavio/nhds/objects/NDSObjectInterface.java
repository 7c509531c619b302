package fr.fenvavio.nhds.objects;

/**
 * A view object that knows the layer of the view it goes on.
 */
public interface NDSObjectInterface {

	/**
	 * @return the layer index: 0 front, 1 middle, 2 background
	 */
	int getLayer();
}
