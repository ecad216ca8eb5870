/*
 * Declares an empty interface with no constants or methods.
 */
package com.zbar.lib.net;

public interface Constants {

}
