/*
 * Holds a single invitation code string in a read-only property.
 */
package unnamed

class InvitationCodeEvent(val code: String)
