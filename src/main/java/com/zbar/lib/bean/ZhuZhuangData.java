/*
 * Declares an empty type with no fields or methods.
 */
package com.zbar.lib.bean;

public class ZhuZhuangData {

}
