/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.market.sdk;

class SdkStub {

}
