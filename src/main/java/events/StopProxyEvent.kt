package events

import event.BaseEvent

/**
 * Posted when the connection time limit is reached (DisconnectWork): HomeActivity stops the proxy.
 */
class StopProxyEvent : BaseEvent()
