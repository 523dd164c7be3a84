package events

import event.BaseEvent

/**
 * Posted when another server is picked: HomeActivity stops the proxy and connects again.
 */
class ToggleProxyEvent : BaseEvent()
