/*
 * Declares no members beyond a package-private empty constructor.
 */
package com.miui.cloudservice.velvator.activate;

class VelvaTorConstants {
    VelvaTorConstants() {
    }
}
