/*
 * Sends one text message on a background thread, using the static phoneNumber and message set
 * before the thread starts, and reports the outcome through the static status field. A successful
 * send records a payment on the treasure menu.
 */
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable {

    // returns 1 when sent, 2 on failure, 3 when permission was denied
    private static byte sendSms(String aNumber, String anText) {
        byte state = 0;
        MessageConnection smsConnection = null;
        try {
            String addr = "sms://" + aNumber;
            smsConnection = (MessageConnection)Connector.open(addr);
            TextMessage txtmsg = (TextMessage)smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            txtmsg.setPayloadText(anText);
            smsConnection.send(txtmsg);
            state = 1;
        } 
        catch (SecurityException securityEx) {
            state = 3;
        } 
        catch (Exception ex) {
            state = 2;
        } 
        finally {
            // Closing runs whether the send worked or threw, and a failure while closing is
            // ignored so it cannot change the state already chosen.
            try {
                if (smsConnection != null) {
                    smsConnection.close();
                }
            } 
            catch(Exception ex) {
            }
        }

        return state;
    }

    /**
     * Read when run starts, so they must be set before the thread is started. Being static, they
     * are shared by every send.
     */
    public static String phoneNumber;
    public static String message;
    public static byte status = 0;

    public final void run() {
        // 4 marks a send in progress
        status = 4;	
        // A poller sees 4 until the send returns and then sees its result. Only result 1 records
        // the payment.
        if((status = SmsSender.sendSms(phoneNumber, message)) == 1) {
            _Project.instance.canvas.game.treasureMenu.recordPayment();
        } 
    }

}
