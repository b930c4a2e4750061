/**
 * Receives the text of the shared keypad editor (GameMIDlet.session) after each edit.
 */
public interface InputHandler {

	/**
	 * Called once per edit, so an implementation sees every intermediate text.
	 */
	void onTextInput(String text);
}
