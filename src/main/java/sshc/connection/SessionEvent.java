/*
 * Carries one channel message from the connection layer to a session, and from a session to its
 * listeners. SSHConnectionProtocol wraps the whole payload with its code. SSHSession makes a
 * second event holding only the data bytes, flags code 95 as extended and sets itself as the
 * sender.
 */
package sshc.connection;

public class SessionEvent {
    private byte[] data;
    private Object sender;
    private int msgCode;
    private boolean extended;

    public SessionEvent(byte[] data, int msgCode) {
        this.msgCode = msgCode;
        this.data = data;
    }
    
    public byte[] getData() {
        return data;
    }
    
    public void setSender(Object sender) {
        this.sender = sender;
    }
    
    public Object getSender() {
        return this.sender;
    }
    
    public int getMessageCode() {
        return this.msgCode;
    }
    public boolean getExtended() {
        return this.extended; 
    }
    
    public void setExtended(boolean extended) {
        this.extended = extended;
    }
}
