/*
 * Parses an order confirmation JSON string into an order id, channel code, message content, a
 * timeout with its display text, and three confirmation strings. Each value is stored through its
 * setter.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirm {
   private int orderId;
   private String channelCode;
   private int timeOut;
   private String msgContent;
   private String timeOutDisplay;
   private String confirmExpr;
   private String confirmSend;
   private String confirmResult;
   
   public OrderConfirm(){
   }
   
   /**
    * Returns null only when data is null. Invalid JSON is caught and logged, leaving an object
    * whose fields are 0 or null. Absent keys read as 0 for the int fields and as an empty string
    * for the rest.
    */
   public static OrderConfirm fromJson(String data){
	   OrderConfirm oc = null;
	   if(data != null){
		   oc = new OrderConfirm();
		   try{
			   JSONObject jsonObj = new JSONObject(data);
			   oc.setOrderId(jsonObj.optInt("orderid"));
			   oc.setChannelCode(jsonObj.optString("chn_code"));
			   oc.setMsgContent(jsonObj.optString("msg_content"));
			   // time_out is kept as a raw int next to time_out_disp, its separately supplied text
			   // form; neither is derived from the other here.
			   oc.setTimeOut(jsonObj.optInt("time_out"));
			   oc.setTimeOutDisplay(jsonObj.optString("time_out_disp"));
			   oc.setConfirmExpr(jsonObj.optString("confirm_expr"));
			   oc.setConfirmSend(jsonObj.optString("confirm_send"));
			   oc.setConfirmResult(jsonObj.optString("confirm_result"));
		   }catch(JSONException e){
			   e.printStackTrace();
		   }
	   }
	   return oc;
   }
   
   public void setOrderId(int orderId){
	   this.orderId = orderId;
   }
   
   public void setTimeOut(int timeOut){
	   this.timeOut = timeOut;
   }
   
   public void setChannelCode(String code){
	   this.channelCode = code;
   }
   
   public void setMsgContent(String msgContent){
	   this.msgContent = msgContent;
   }
   
   public void setTimeOutDisplay(String timeOutDisplay){
	   this.timeOutDisplay = timeOutDisplay;
   }
   
   public void setConfirmExpr(String confirmExpr){
	   this.confirmExpr = confirmExpr;
   }
   
   public void setConfirmSend(String confirmSend){
	   this.confirmSend = confirmSend;
   }
   
   public void setConfirmResult(String confirmResult){
	   this.confirmResult = confirmResult;
   }

}
