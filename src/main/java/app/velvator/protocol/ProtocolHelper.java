/*
 * Package-private class with only an empty constructor and no other members.
 */
package app.velvator.protocol;

class ProtocolHelper {
    ProtocolHelper() {
    }
}
