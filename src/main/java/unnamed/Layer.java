package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for one stage of a layered presentation. A layer keeps an index, reports the duration
 * of any layer by index, paints its content and an overlay separately, advances through tick
 * without drawing, and links to the screens shown before and after it. isDone tells the caller
 * when to move on to getNextLayer.
 */
public interface Layer {

	/**
	 * Retrieves the index of this layer.
	 * 
	 * @return index of this layer
	 */
	int getIndex();

	/**
	 * This getter method retrieves the duration of a given layer, in
	 * milliseconds.
	 * 
	 * @param index
	 *            0-based index of the layer that we want to measure.
	 * @return Number of milliseconds in the layer's animation.
	 */
	long getDuration(int index);

	/**
	 * Sets the index of this layer.
	 */
	void setIndex(int index);

	/**
	 * Resets the layer to its initial state.
	 */
	void reset();

	/**
	 * Renders the next frame of the layer.
	 * 
	 * @param graphics
	 *            graphics context to render the visual elements.
	 * @param currentLayer
	 *            Layer index to paint.
	 */
	void paintLayer(Graphics graphics, int currentLayer);

	/**
	 * Renders the overlay image for the next frame of the layer.
	 * 
	 * @param gc
	 *            graphics context to render the visual elements.
	 * @param percent
	 *            how much of the loading is done, 0 to 100
	 */
	void paintOverlay(Graphics gc, int percent);

	/**
	 * Advances the state of the layer, without rendering any visual
	 * representation.
	 */
	void tick();

	/**
	 * Gets the screen to present to the user after this layer has finished
	 * rendering.
	 * 
	 * @return Next screen in the sequence of presentation.
	 */
	Screen getNextLayer();

	/**
	 * Assigns the screen to present to the user after this layer has finished
	 * rendering.
	 * 
	 * @param nextLayer
	 *            Next screen in the sequence of presentation.
	 */
	void setNextLayer(Screen nextLayer);

	/**
	 * Assigns the screen to present to the user before this layer.
	 * 
	 * @param previousLayer
	 *            Previous screen in the sequence of presentation.
	 */
	void setPreviousLayer(Screen previousLayer);

	/**
	 * Determines if the showing of the layer is complete.
	 * 
	 * @return <code>true</code> if the layer is done.
	 */
	boolean isDone();

}
