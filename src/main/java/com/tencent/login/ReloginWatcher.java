/*
 * Keeps one shared login manager that pairs a WtloginHelper with its callback listener and stores
 * sign-in results in Preference. When a ticket request succeeds, the listener hands the
 * WUserSigInfo to loginSucess, which writes the account and ticket strings under keys such as
 * ACCOUNT, SKEY, PSKEY and SID; isLogined later checks ACCOUNT. On failure the listener shows the
 * error as a toast and calls AppActivity.logout. The static ticket getters read locally cached
 * signatures through the singleton and return "" until getInstance has run or after clear has
 * dropped it. getImagePrompt separately parses a length-prefixed key/value blob from captcha data.
 */
package com.tencent.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.app.AppActivity;
import com.tencent.app.utils.Preference;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class ReloginWatcher 
{
    private static final String  LOG_TAG         = ReloginWatcher.class.getName();

    /**  QQ登录的AppID<br> */
    public static long mAppid        = 611008416;
    /**  主签名位图<br> */
    public final static int mMainSigMap   = 1577664;
    /**  域名<br> */
    public final static String mDomain    = "game.qq.com";
    /** bbs域名<br> */
    public final static String mBBSDomain    = "gamebbs.qq.com";
    /** Discuz域名 <br> */
    public final static String mDiscuzDomain    = "discuz.qq.com";
    
    /**
     * Application context captured on the first getInstance call; later calls never replace it.
     */
    private Context mAppContext;
    
    private static ReloginWatcher mSelf = null;
    
    private WtloginListener mListener;
    private WtloginHelper mLoginHelper;
    
    /**
     * Builds the singleton, its WtloginHelper and its LoginListener on the first call, then
     * returns the same instance; the aContext of any later call is ignored.
     */
    public static ReloginWatcher getInstance(Context aContext)
    {
        if (mSelf == null )
        {
            synchronized( ReloginWatcher.class ) {
                mSelf = new ReloginWatcher();
                mSelf.mAppContext = aContext;
                mSelf.mLoginHelper = new WtloginHelper(mSelf.mAppContext );
                
                // Created as an inner instance so the callbacks can reach mAppContext and
                // loginSucess.
                mSelf.mListener = mSelf.new LoginListener();
            }
            
        }
        return mSelf;
    }
    
    /**
     * True only when ACCOUNT holds a non-empty value, which loginSucess writes on every successful
     * ticket callback.
     */
    public boolean isLogined(){
        boolean isLogined = false;
        String uin = Preference.getInstance(mAppContext).readSharedPreferences("ACCOUNT");
        if(uin != null && !uin.isEmpty()){
            isLogined = true;
        }
        
        return isLogined;
    }
    
    public boolean isBindedRole(){
        boolean isBinded = false;
        
        Preference pref = Preference.getInstance(mAppContext);
        String mArea = pref.readSharedPreferences("AREA");
        String mServer = pref.readSharedPreferences("SERVER");
        String mRole = pref.readSharedPreferences("ROLE");
        String mJobID = pref.readSharedPreferences("JOB_ID");
        
        // Only null counts as missing, so a stored empty string still passes as bound; all four
        // keys must be present.
        if(mArea != null && mServer != null && mRole != null && mJobID != null)
            isBinded = true;
        
        return isBinded;
    }
    
    /**
     * 是否需要输入密码才能拿到票据
     * @param userAccount 用户QQ号 or Email or 手机号
     */
    public boolean IsNeedLoginWithPasswd( String userAccount )
    {
        // Goes through the singleton's helper, using the shared mAppid as the app to check.
        return mSelf.mLoginHelper.IsNeedLoginWithPasswd( userAccount, mAppid );
    }
    
    /**
     * Returns null when no instance or helper exists, for example after clear().
     */
    public WUserSigInfo getLocalSig( String account )
    {
        if ( mSelf == null || mSelf.mLoginHelper == null )
        {
            return null;
        }
        
        return mSelf.mLoginHelper.GetLocalSig(account, mAppid);
    }
    
    public WtloginHelper getWtloginHelper()
    {
        return mSelf.mLoginHelper;
        
    }
    
    public WtloginListener getWtloginListener() 
    {
        return mSelf.mListener;
        
    }
    
    /**显示AlertDialog  
     * @param context 要弹出提示框的Context
     * @param strMsg 输出的文本
     */
    public static void showDialog( Context context, String strMsg )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle("QQ通行证");
        
        builder.setMessage( strMsg );
        
        builder.setNegativeButton( "确定", new DialogInterface.OnClickListener(){
         
         @Override
         public void onClick( DialogInterface dialog, int whichButton )
         {
          dialog.dismiss();
         }
        }
        );
        
        builder.show();
        
    }

    /**显示AlertDialog(带自定义错误文字)  
     * @param context 要弹出提示框的Context
     * @param pErrMsg ErrMsg对象
     */
    public static void showDialog( Context context, ErrMsg pErrMsg )
    {
        // A null ErrMsg shows no dialog at all; an empty title or message is replaced by fixed
        // placeholder text.
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        
        if( pErrMsg != null )
        {
            String title    =   pErrMsg.getTitle();
            String message  =   pErrMsg.getMessage();
            
            if( title != null && title.length() > 0 )
                builder.setTitle(title);
            else
                builder.setTitle("app自己定义title内容");
            
            if( message != null && message.length() > 0 )
                builder.setMessage( message );
            else
                builder.setMessage("app自己定义message内容");
            
            builder.setNegativeButton( "确定", new DialogInterface.OnClickListener(){
             
             @Override
             public void onClick( DialogInterface dialog, int whichButton )
             {
              dialog.dismiss();
             }
            }
            );
            
            builder.show();
        }
        
    }
    
    /**清除上次登录帐号缓存的登录数据
     */
    public void clearAccountInfo()
    {
        // Clears only the SDK cache for the last signed-in account; the values stored in
        // Preference by loginSucess are left in place.
        if( mSelf.mLoginHelper == null ) return;
        
        WloginLastLoginInfo lastInfo = mSelf.mLoginHelper.GetLastLoginInfo();
        
        // Nothing is cleared when the SDK has no last account recorded.
        if( lastInfo != null && ! TextUtils.isEmpty( lastInfo.mAccount ) )
        {
            mSelf.mLoginHelper.ClearUserLoginData( lastInfo.mAccount, mAppid );
        }
    }
    /**根据本地票据得到SID值
     * @param account 用户QQ号 or Email or 手机号
     * @return SID值
     */
    public static String getSIDByLocalSig( String account )
    {
        if ( mSelf == null || mSelf.mLoginHelper == null )
        {
            return "";
        }
        String strResult = "";
        WUserSigInfo userSigInfo = mSelf.mLoginHelper.GetLocalSig(account, mAppid);
        
        if( userSigInfo != null )
        {
            // Uses the same bitmap value that loginSucess reads as the SID ticket, so both give
            // the same string for one signature.
            Ticket mSIDTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 524288 );
            
            if( mSIDTicket != null )
            {
                strResult = new String( mSIDTicket._sig );
                if( TextUtils.isEmpty( strResult ) )
                    strResult = "";
            }
        }
        
        
        return strResult;
        
    }
    /**根据本地票据得到Pskey值
     * @param account 用户QQ号 or Email or 手机号
     * @return Pskey值
     */
    public static String getPskeyByLocalSig( String account )
    {
        if ( mSelf == null || mSelf.mLoginHelper == null )
        {
            return "";
        }
        String strResult = "";
        WUserSigInfo userSigInfo = mSelf.mLoginHelper.GetLocalSig(account, mAppid);
        
        if( userSigInfo != null )
        {
            Ticket mPskeyTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 1048576 );
            
            if( mPskeyTicket != null )
            {
                byte[] psKey = mPskeyTicket._pskey_map.get(mDomain);
                strResult = new String( psKey );
                if( TextUtils.isEmpty( strResult ) )
                    strResult = "";
            }
            
        }
        
        
        return strResult;
    }
    
    /**根据本地票据得到Skey值
     * @param account 用户QQ号 or Email or 手机号
     * @return Skey
     */
    public static String getSkeyByLocalSig( String account )
    {
        if ( mSelf == null || mSelf.mLoginHelper == null )
        {
            return "";
        }
        
        String strResult = "";
        WUserSigInfo userSigInfo = mSelf.mLoginHelper.GetLocalSig(account, mAppid);
        
        if( userSigInfo != null )
        {
            Ticket mSkeyTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 4096 );
            
            if( mSkeyTicket != null )
            {
                strResult = new String( mSkeyTicket._sig );
                
                if( TextUtils.isEmpty( strResult ) )
                    strResult = "";
            }
            
        }
        
        
        return strResult;
    }
    
    /**
     * 登录成功后保存票据
     * @param account 用户QQ号 or Email or 手机号
     * @param userSigInfo  票据对象
     */
    private void loginSucess( String account, WUserSigInfo userSigInfo )
    {
        LoginActivity.mUserSigInfo = userSigInfo; // 保存userSigInfo值
        
        Ticket mSkeyTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 4096 );
        String skey = new String( mSkeyTicket._sig );
        
        Ticket mPSKeyTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 1048576 );
        byte[] pskeyByte = mPSKeyTicket._pskey_map.get( mDomain );
        String pskey = new String( pskeyByte );
        
        byte[] bbsPSKEYByte = mPSKeyTicket._pskey_map.get(mBBSDomain);
        String bbsPSKEY = new String(bbsPSKEYByte);
        
        byte[] discuzPSKEYByte = mPSKeyTicket._pskey_map.get(mDiscuzDomain);
        String discuzPSKEY = new String(discuzPSKEYByte);
        
        Ticket mSIDTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 524288 );
        String sid = new String( mSIDTicket._sig );
        Preference pref = Preference.getInstance(mAppContext);
        // Writing ACCOUNT is what makes isLogined return true afterwards.
        pref.writeSharedPreferences("ACCOUNT", account);
        pref.writeSharedPreferences("SKEY", skey);
        pref.writeSharedPreferences("PSKEY", pskey);
        pref.writeSharedPreferences("SID", sid);
        pref.writeSharedPreferences("BBSPSKEY", bbsPSKEY);
        pref.writeSharedPreferences("DISCUZ_PSKEY", discuzPSKEY);
    }
    
    /**
     *   内部类  SDK  回调接口处理类
     */
    private class LoginListener extends  WtloginListener
    {
        @Override
        public void OnGetStWithPasswd( String account, long dwSrcAppid, int dwMainSigMap, long dwSubDstAppid, String Password,   WUserSigInfo userSigInfo, int ret, ErrMsg errMsg  )
        {
            // ret 0 means tickets were issued; any other value shows the error as a toast and logs
            // the user out.
            if (  ret==0 )
            {
                Ticket mPSKeyTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 1048576 );
                byte[] pskeyByte = mPSKeyTicket._pskey_map.get( mDomain );
                String pskey = util.buf_to_string(pskeyByte);
                
                // Reads the 64 ticket only to log its creation and expiry times.
                Ticket aTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 64 );
                
                util.LOGI("a2 create_time:" + aTicket._create_time + " expire_time:" + aTicket._expire_time );
                
                // 票据获取完成，保存登录态
                loginSucess( account, userSigInfo );
            }
            else
            {
                Toast.makeText( mAppContext, errMsg.getMessage(), Toast.LENGTH_SHORT ).show( );
                AppActivity.logout(mAppContext);
            }
        }

        @Override
        public void OnGetStWithoutPasswd( String account, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg )
        {
            // Every non-zero ret, including 0x0f, ends the same way: the message is shown as a
            // toast and the user is logged out.
            if( ret == 0 )
            { 
                // The 128 ticket is read only to log its creation and expiry times before the
                // state is saved.
                Ticket stTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 128 );
                util.LOGI("st create_time:" + stTicket._create_time + " expire_time:" + stTicket._expire_time);
                
                Ticket PSTicket = WtloginHelper.GetUserSigInfoTicket( userSigInfo, 1048576 );
                byte[] pskeyByte = PSTicket._pskey_map.get( mDomain );
                String pskey = util.buf_to_string(pskeyByte);
                 
                //拿到ps后，可进行登录操作
                loginSucess( account, userSigInfo );
            }
            else if (ret == 0x0f)
            {
                Toast.makeText( mAppContext, errMsg.getMessage(), Toast.LENGTH_SHORT ).show( );
                AppActivity.logout( mAppContext);
            }
            else
            {
                Toast.makeText( mAppContext, errMsg.getMessage(), Toast.LENGTH_SHORT ).show( );
                AppActivity.logout(mAppContext);
            }
        }
    }

    // 销毁并释放实例
    public static void clear(){
        if( mSelf != null){
            if(mSelf.mLoginHelper != null)
                mSelf.mLoginHelper.SetListener(null);
            mSelf.mLoginHelper = null; 
            mSelf = null;
        }
    }
    
    /*************************************************** 图像验证码处理 ***************************************************/
    /**解析验证码数据中的文字提示
     * @param account 用户QQ号 or Email or 手机号
     * @param data 验证码数据
     * @return pic_reason对应的文字提示，没有时为null
     */
    public static String getImagePrompt( String account, byte[] data )
    {
        String reason = null; // 从数据中解析出的图片文字提示
       
        // At least four bytes are needed before the item count can be read.
        if( data != null && data.length > 3 )
        {
            int pos = 0;
            
            int itemCount = util.buf_to_int32(data, pos); pos += 4;
            
            for( int i=0; i < itemCount; i++ )
            {
                // Each bounds check stops parsing instead of reading past the end, so a truncated
                // blob returns whatever was found before the cut, usually null.
                if( data.length < pos+1 ) break;
                int key_len = util.buf_to_int8( data, pos ); pos++;
                
                if( data.length < pos+key_len ) break;
                String key_data = new String( data,pos,key_len ); pos += key_len;
                
                if( data.length < pos+4 ) break;
                int value_len = util.buf_to_int32( data, pos ); pos += 4;
                
                if( data.length < pos+value_len ) break;
                String value = new String( data,pos,value_len ); pos += value_len;
                       
                util.LOGI("key_data:"+key_data + " value:"+value);
                
                // The first pic_reason item wins, and any items after it are not parsed.
                if( key_data.equals("pic_reason") )
                {
                    reason = value;
                    break;
                }
                
            }
        }
        
        
        return reason;
    }
}
