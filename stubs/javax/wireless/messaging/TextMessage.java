/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the types and
 * members that SmsConfirmForm and SmsRetryForm use.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);
}
