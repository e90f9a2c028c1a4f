/*
 * Stand-in for the maker's push message kinds, which are not served.
 */
package com.unisound.unikar.karlibrary.iot;

public enum IotMessageEnum {
    NONE, IACT
}
