package event

/**
 * Base of the EventBus events that HomeActivity handles.
 */
open class BaseEvent
