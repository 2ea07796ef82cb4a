// Stand-in for the Wireless Messaging API's Message, which no registry serves: the member the
// game calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
