/*
 * Declares no fields or methods; only the package-private class exists.
 */
package com.miui.cloudservice.ui;

class ProvisionSwitchMaps {

}
