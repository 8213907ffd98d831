/*
 * Turns a server result code string into a short toast. The toast uses the Context given to the
 * constructor. Codes are matched exactly as text, so "1" or " 001" match nothing.
 */
package com.beltetec.util;

import android.content.Context;
import android.widget.Toast;

public class ErrorCodeUtil {

/**
 * Kept for the object's lifetime and used for every toast.
 */
private Context context;

public ErrorCodeUtil(Context context){
	this.context = context ;
}

/**
 * id must not be null, because equals on null throws. Only the listed codes toast; any other
 * value, such as "008", shows nothing.
 */
public void JudgeId(String id){
	// The codes are tested one after another as exact strings. "002" means success but still
	// toasts, so a caller that shows nothing on success must skip this call.
	if(id.equals("001")){
		Toast.makeText(context, "程序异常", Toast.LENGTH_SHORT).show();
	}else if(id.equals("002")){
		Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
	}else if(id.equals("003")){
		Toast.makeText(context, "用户名已存在", Toast.LENGTH_SHORT).show();
	}else if(id.equals("004")){
		Toast.makeText(context, "用户名或账号错误", Toast.LENGTH_SHORT).show();
	}else if(id.equals("005")){
		Toast.makeText(context, "用户原始密码错误", Toast.LENGTH_SHORT).show();
	}else if(id.equals("006")){
		Toast.makeText(context, "用户不存??", Toast.LENGTH_SHORT).show();
	}else if(id.equals("007")){
		Toast.makeText(context, "传入必要参数", Toast.LENGTH_SHORT).show();
	}else if(id.equals("009")){
		Toast.makeText(context, "短息发???失??", Toast.LENGTH_SHORT).show();
	}else if(id.equals("010")){
		Toast.makeText(context, "类型错误", Toast.LENGTH_SHORT).show();
	}else if(id.equals("011")){
		Toast.makeText(context, "sign校验错误", Toast.LENGTH_SHORT).show();
	}else if(id.equals("012")){
		Toast.makeText(context, "VerifyCode验证码错??", Toast.LENGTH_SHORT).show();
	}else if(id.equals("013")){
		Toast.makeText(context, "attrValue没有找到对应的状??", Toast.LENGTH_SHORT).show();
	}else if(id.equals("014")){
		Toast.makeText(context, "主键或复合主键判定的数据重复", Toast.LENGTH_SHORT).show();
	}else if(id.equals("015")){
		Toast.makeText(context, "??有对应的添加、修改???删除失??", Toast.LENGTH_SHORT).show();
	}
}

}
