/*
 * Builds the JSON request strings sent to the ROS side: an object with an "op" (mostly
 * "call_service"), a "service" path and usually an "args" object. Most methods derive the path as
 * "/" + mode + "/<action>", fill a JSONObject and return its text, logging it under the tag
 * "tellavan3". A few assemble the text by plain string concatenation instead. The JSONObject-based
 * methods start from an empty string and swallow any exception, so a failed build returns ""
 * rather than throwing. No state is shared between calls.
 */
package com.tellavan.wonderros.utils;

import android.util.Log;

import org.json.JSONObject;

public class JSONutils {
	//所有发往ros端的json数据都在这里去修改
	//进入功能模块
	// {'op': 'call_service', 'service': '/color_sorting/enter', 'args': {}}
	public static String modeEnter(String mode){
		// Stays "" if building the object throws, since the catch below discards the exception.
		String jsonStr = "";
		// A null mode is concatenated as the text "null", giving "/null/enter"; "color_sorting"
		// gives "/color_sorting/enter".
		String service = "/"+mode+"/enter";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject.put("args", jsonObject2);
			System.out.println(jsonObject.toString());
			jsonStr = jsonObject.toString();
			Log.i("tellavan3",jsonObject.toString()); 
		}catch (Exception e) {
		}

		return jsonStr;
	}

	/* 封装进入数据，通过 /app/enter 进入功能*/
	public static String modeEnterData(int data){
		String jsonStr = "";
		String service = "/app/enter";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject args = new JSONObject();
			// The int goes in as a JSON number, e.g. data 3 gives "args":{"data":3}.
			args.put("data",data);
			jsonObject.put("args", args);
			System.out.println(jsonObject.toString());
			jsonStr = jsonObject.toString();
			Log.i("tellavan3", jsonObject.toString());
		} catch (Exception e) {
		}
		return jsonStr;
	}

	//获取名称列表
	public static String get_color_list_data(String mode){
		String jsonStr = "";
		String service = "/"+mode+"/get_all_color_name";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject.put("args", jsonObject2);
			System.out.println(jsonObject.toString());
			jsonStr = jsonObject.toString();
			Log.i("tellavan3",jsonObject.toString()); 
		}catch (Exception e) {
		}

		return jsonStr;
	}

	//获取数值
	public static String get_color_threshold_data(String mode,String color_name){
		String jsonStr = "";
		String service = "/"+mode+"/get_range";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");

			jsonObject.put("service", service);

			JSONObject jsonObject2 = new JSONObject();
			// org.json drops a key put with a null value, so a null color_name yields "args":{}.
			jsonObject2.put("color_name", color_name);

			jsonObject.put("args", jsonObject2);
			System.out.println(jsonObject.toString());
			jsonStr = jsonObject.toString();
			Log.i("tellavan3",jsonObject.toString());
		}catch (Exception e){
		}
		    return jsonStr;
	}

	//一些基本的操作，进入和推出功能模式
	public static String send(String op,String service_uri) {
		String jsonStr = "";
		// Only a slash is prefixed, so a service_uri that already starts with "/" produces a path
		// beginning "//".
		String service = "/"+service_uri;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", op);
			// No "args" key is added here, and op comes from the caller rather than being fixed to
			// "call_service".
			jsonObject.put("service", service);
			jsonStr = jsonObject.toString();
			Log.i("tellavan3",jsonObject.toString());
		} catch (Exception e) {
		}
		return jsonStr;
	}

	//心跳包
	public static String sendHeartBeat(String mode){
		String service = "/"+mode+"/heartbeat";
		String jsonStr = "";
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2=new JSONObject();
			// The payload is always true; mode only selects which service path receives it.
			jsonObject2.put("data", true);
			jsonObject.put("args", jsonObject2);

			Log.i("tellavan3",jsonObject.toString());  //日志输出
			jsonStr = jsonObject.toString();
		}catch (Exception e) {
		}
		return jsonStr;
	}

	/* 统一应用层心跳包程序*/
	public static String sendShareHeartBeat(){
		// Uses the fixed "/app" path rather than a mode-specific one as in sendHeartBeat; the body
		// is otherwise the same.
		String service = "/app/heartbeat";
		String jsonStr = "";
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2=new JSONObject();
			jsonObject2.put("data", true);
			jsonObject.put("args", jsonObject2);

			Log.i("tellavan3",jsonObject.toString());  //日志输出
			jsonStr = jsonObject.toString();
		}catch (Exception e) {
		}
		return jsonStr;
	}

	//退出
	public static String modeExit(String mode) {
		String jsonStr = "";
		String service = "/"+mode+"/exit";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject.put("args", jsonObject2);
			System.out.println(jsonObject.toString());
			jsonStr = jsonObject.toString();
			Log.i("tellavan3",jsonObject.toString()); 

		} catch (Exception e) {
		}
		return jsonStr;

	}


	//color_sort
	public static String send_data(String op,String service_uri,String Data) {
		String msg = null;
		String service = "/"+service_uri;
		// Data is inserted verbatim, so it must already be JSON text:
		// send_data("call_service","color_sorting/set_running","true") gives
		// {"op":"call_service","service":"/color_sorting/set_running","args":{"data":true}}, while
		// a word such as red must be passed with its own quotes.
		msg = "{\"op\":"+"\""+op+"\",\"service\":"+"\""
				+service+"\","+"\"args\":"
				+"{\"data\""+":"+Data+"}"+"}";
		return msg;
	}
	public static String change_color_value(int lowred, int uperred,int lowgreen,int upergreen,int lowblue,int uperblue) {
		String msg = null;
		// Parameters arrive as low/upper pairs per channel but are regrouped by bound:
		// (0,255,10,200,20,100) becomes "min":[0,10,20] and "max":[255,200,100].
		msg = "{\"op\":\"call_service\"," +
				"\"service\": \"/lab_config_manager/change_range\"," +
				"\"args\":{\"min\":" + "["+lowred+","+lowgreen+","+lowblue+"]" + "," + "\"max\":"
				+ "["+uperred+","+upergreen+","+uperblue+"]"
				+ "}}";
		return msg;
	}
	public static String save1_color_threshold_data(String color_name) {
		String msg = null;
		// color_name is placed between quotes as given, making it the JSON string value of
		// "color_name".
		msg = "{\"op\":\"call_service\",\"service\": \"/lab_config_manager/stash_range\",\"args\":{"
				+ "\"color_name" + "\":" + "\"" + color_name + "\"" + "}}";
		return msg;
	}
	//object_tracking
	public static String object_tracking_data(String op,String service_uri,String Data) {
		String msg = null;
		String service = "/"+service_uri;
		// Same layout as send_data except Data is wrapped in quotes, so it always arrives as a
		// JSON string: Data "red" gives "args":{"data":"red"}.
		msg = "{\"op\":"+"\""+op+"\",\"service\":"+"\""
				+service+"\","+"\"args\":"
				+"{\"data\""+":"+"\""+Data+"\""+"}"+"}";
		return msg;
	}
	public static String save2_color_threshold_data() {
		String msg = null;
		// Fixed request with empty args; unlike save1_color_threshold_data it names no color.
		msg = "{\"op\":\"call_service\",\"service\": \"/lab_config_manager/save_to_disk\",\"args\":{"
				+  "}}";
		return msg;
	}

	/* 运行状态设置，参数说明：is_running 是否运行*/
	public static String sendRunning(String mode, boolean is_running) {
		String service = "/"+mode+"/set_running";
		String jsonStr = "";
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2=new JSONObject();
			// Both branches store the flag's own value, so data is true exactly when is_running is
			// true.
			if(is_running == true){
				jsonObject2.put("data",true);
			}else{
				jsonObject2.put("data",false);
			}
			jsonObject.put("args", jsonObject2);

			System.out.println(jsonObject.toString());
			Log.i("tellavan3",jsonObject.toString());
			jsonStr = jsonObject.toString();
		}catch (Exception e) {
		}
		return jsonStr;
	}

	//运行模式选择，speed 作为 data 发送
	public static String sendRunningMode(String mode, int speed) {
		// Same set_running path as sendRunning, but data is an int instead of a boolean, e.g.
		// speed 2 gives "args":{"data":2}.
		String service = "/"+mode+"/set_running";
		String jsonStr = "";
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2=new JSONObject();
			jsonObject2.put("data",speed);
			jsonObject.put("args", jsonObject2);

			System.out.println(jsonObject.toString());
			Log.i("tellavan3",jsonObject.toString());
			jsonStr = jsonObject.toString();
		}catch (Exception e) {
		}
		return jsonStr;
	}

	public static String sendTargetColor(String mode, double x, double y){
		String service = "/"+mode+"/set_target_color";
		String jsonStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2 = new JSONObject();
			// args is attached before it is filled; org.json keeps the reference, so the x and y
			// added below still appear in the output as "args":{"data":{"x":...,"y":...}}.
			jsonObject.put("args", jsonObject2);
			JSONObject jsonObject3 = new JSONObject();
			// org.json rejects NaN or infinite doubles with a JSONException, which the catch turns
			// into an empty return.
			jsonObject3.put("x",x);
			jsonObject3.put("y",y);
			jsonObject2.put("data",jsonObject3);

			Log.i("tellavan3", jsonObject.toString());
			jsonStr = jsonObject.toString();
		}catch (Exception e){

		}
		return jsonStr;
	}

	public static String getTargetColor(String mode){
		String service = "/"+mode+"/get_target_color";
		String jsonStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			jsonObject.put("args", new JSONObject());

			Log.i("tellavan3", jsonObject.toString());
			jsonStr = jsonObject.toString();
		}catch (Exception e){

		}
		return jsonStr;
	}

	public static String sendColorThreshold(String mode, double threshold){
		String service = "/"+mode+"/set_threshold";
		String jsonStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "call_service");
			jsonObject.put("service", service);
			JSONObject jsonObject2 = new JSONObject();
			// A NaN or infinite threshold throws inside put, and the method returns "".
			jsonObject2.put("data",threshold);
			jsonObject.put("args", jsonObject2);

			Log.i("tellavan3", jsonObject.toString());
			jsonStr = jsonObject.toString();
		}catch (Exception e){

		}
		return jsonStr;
	}
}
