package messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's base of a firebase messaging service: hands each messaging event to the handle method
 * the service implements.
 */
public abstract class BaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleMessageReceived(message);
    }

    @Override
    public void onNewToken(String token) {
        handleNewToken(token);
    }

    @Override
    public void onDeletedMessages() {
        handleDeletedMessages();
    }

    public abstract void handleMessageReceived(RemoteMessage message);

    public abstract void handleNewToken(String token);

    public abstract void handleDeletedMessages();
}
