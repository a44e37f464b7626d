/*
 * POSTs an order notification to a caller-supplied URL with the order id and amount in the query
 * string. On success it replaces the server's JSON with a fixed {"status":"OK"} object in mData.
 */
package com.calnelor.platform.action;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class RequestNotifyGameAction extends BaseAction
{
	private String mChildUrl;
	private String mOrderId;
	private String mAmount;
	
	public RequestNotifyGameAction(Context context,String url,String orderId,String amount)
	{
		super(context);
		this.mChildUrl = url;
		this.mOrderId = orderId;
		this.mAmount = amount;
	}
	
	@Override
	protected int getRequestType()
	{
		return HttpAction.HTTP_METHOD_POST;
	}

	@Override
	protected boolean getAliYunFlag()
	{
		return false;
	}

	@Override
	protected String getUrl()
	{
		try {
			StringBuffer url = new StringBuffer();
			url.append(mChildUrl);
			// For example, base "notify", order "A1" and amount "6" give
			// "notify?order_id=A1&order_amount=6"; the values are appended without encoding.
			url.append("?order_id=" + mOrderId);
			url.append("&order_amount="+ mAmount);
			mUrl = url.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mUrl;
	}

	@Override
	protected Map<String, String> getRequestGetData()
	{
		return null;
	}

	@Override
	public void putCustomData(Object... customData)
	{
		
	}

	@Override
	protected void changeSuccessResult(JSONObject jsonObject) throws Exception
	{
		// The server's JSON content is ignored, so every success produces the same result.
		JSONObject resultJsonObject = new JSONObject();
		resultJsonObject.put("status", "OK");
		mData = resultJsonObject;
	}

}
