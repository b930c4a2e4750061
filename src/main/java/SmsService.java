import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends text messages with the wireless messaging API (JSR-120).
 */
public final class SmsService {

	/**
	 * Sends message count times to the number address. Returns 0 when every message went out, 1
	 * when opening the connection or sending failed.
	 */
	public final int send(String address, String message, int count) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(new StringBuffer("sms://").append(address).toString());
			for (int i = 0; i < count; i++) {
				TextMessage text = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				text.setPayloadText(message);
				connection.send(text);
			}
			return 0;
		} catch (Exception e) {
			// A failure partway through still returns 1, even though earlier messages may already
			// have gone out.
			return 1;
		} finally {
			if (connection != null) {
				try {
					// A close failure is ignored so it cannot replace the result.
					connection.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
