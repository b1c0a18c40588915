// Stand-in for the SMS verification-code SDK: receives the outcome of an SMS event.
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
