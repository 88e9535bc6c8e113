/*
 * Subclasses WtloginHelper with no added behaviour, passing the Context straight to its
 * constructor.
 */
package com.tencent.login;

import android.content.Context;

import oicq.wlogin_sdk.request.WtloginHelper;

public class LoginHelper extends WtloginHelper {

 public LoginHelper( Context context )
 {
  super( context );
 }
}
