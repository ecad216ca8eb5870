/*
 * Holds the server endpoint addresses the app calls and builds request URLs from a base address
 * and a parameter map. getCacheUrl writes the parameters in the order set by SortUtils'
 * comparator. This means the same set of parameters gives the same string whatever order the map
 * iterates in.
 */
package com.zbar.lib.app;

import com.zbar.lib.net.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * api工具类
 */
public final class ApiUtils {
	public static final String URL_PAY = "http://pay-home.example";
	public static final String UPDATE_APP_URL = "http://shop-api.example"
			+ "/Api/Shop/serverCode/sdpath/android";
	public static final String Login_url = "http://shop-api.example/Api/Shop/login";
	public static final String FAYZM_url = "http://shop-api.example/Api/Shop/yzm";
	public static final String CZMM_url = "http://shop-api.example/Api/Shop/update_password";
	public static final String XGMM_url = "http://shop-api.example"
			+ "/Api/Shop/update_password_two";
	public static final String AliPay_Pay_url = "http://shop-api.example/Api/Shop/index";
	public static final String AliPay_QR_Code_url = "http://shop-api.example"
			+ "/Api/Shop/Zfbsaoma/";
	/**
	 * Has the same value as AliPay_Pay_over_url. The address ends in a path segment so that an
	 * order id can be appended directly.
	 */
	public static final String Aipay_Bill_url = "http://shop-api.example"
			+ "/Api/Shop/zfb_order/id/";
	public static final String Alipay_bill_list = "http://shop-api.example"
			+ "/Api/Shop/zfb_orderfour";
	public static final String AliPay_Pay_over_url = "http://shop-api.example"
			+ "/Api/Shop/zfb_order/id/";
	public static final String AliPay_QR_Code_url_and_money_name = "http://shop-api.example"
			+ "/Api/Shop/ZfbsaomaTwo/";

	public static final String Integral_record_list = "http://shop-api.example"
			+ "/Api/Shop/IntegralSource/zileiid/";
	/** 微信相关URL */
	public static final String Pay_bill_list = "http://wxpay.example/Wxpay/Index/monthsManey/";
	public static final String Wx_Pay_url = "http://wxpay.example/WxpayAPI_php_v32/example/micropay.php";
	public static final String Wx_Pay_QR_Code_url = "http://wxpay.example/WxpayAPI_php_v32/example/jszf.php?id=";
	/**
	 * Has the same value as Wx_Pay_over_url. The query string ends at out_trade_no= so the caller
	 * appends the order number.
	 */
	public static final String Wx_Bill_url = "http://wxpay.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no=";
	public static final String Wx_Pay_bill_list = "http://wxpay.example/Wxpay/Index/wxlist/";
	public static final String Wx_Pay_over_url = "http://wxpay.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no=";
	public static final String Wx_Pay_QR_Code_url_and_money_name = "http://wxpay.example/WxpayAPI_php_v32/example/jsap_x.php?id=";

	/**
	 * Returns url unchanged for a null or empty map. Otherwise it returns url, then a slash if url
	 * lacks one, then key=value pairs joined by ampersands.
	 */
	public static String getCacheUrl(String url, Map<String, String> map) {
		if (map == null || map.size() == 0) {

			return url;

		} else {

			StringBuilder sb = new StringBuilder();
			sb.append(url);

			if (!url.endsWith("/")) {

				sb.append("/");
			}
			List<String> keyList = new ArrayList<String>();
			for (String key : map.keySet()) {

				keyList.add(key);

			}

			// Sorting the keys gives a stable parameter order. For example, the map {b=2, a=1}
			// with a comparator placing a before b turns base "pay" into "pay/a=1&b=2".
			Collections.sort(keyList, SortUtils.getStrComparator());

			for (String key : keyList) {

				sb.append(key);
				sb.append("=");
				// StringBuilder appends a null value as the text null.
				sb.append(map.get(key));
				sb.append("&");

			}
			// Drops the trailing ampersand left by the loop. The map is non-empty here, so at
			// least one pair was written and the last character is always that ampersand.
			sb.deleteCharAt(sb.toString().length() - 1);
			return sb.toString();
		}

	}

}
