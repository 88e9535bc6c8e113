/*
 * Lets the user pick a game area, then a server within that area, then a role on that server, and
 * binds that role by querying the backend and saving the choice. The combined area and server list
 * is fetched by one request started on each resume. The role list is fetched per server, with a
 * cookie built from the saved account and key. Replies arrive in handleResult and are parsed into
 * mAreaList and mRoleList; parsing posts message codes, and only handleMessage updates the UI from
 * them. The three position fields link the dialogs, the saved preferences and the restored
 * selection, and -1 means nothing is chosen.
 */
package com.tencent.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.app.utils.Preference;
import com.tencent.app.utils.UiUtils;
import com.tencent.app.views.RadioDialog;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.model.Area;
import com.tencent.model.Role;
import com.tencent.model.Server;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the observer of every task it queues, so all three request types report back
 * through handleResult and are told apart by task type.
 */
public class BindActivity extends BaseActivity implements NetTask.IObserver {

	private LinearLayout mAreaContainer, mServerContainer, mRoleContainer;

	/**
	 * Placeholder prompts shown when a lower level of the selection is reset.
	 */
	private String mStrSelectArea, mStrSelectServer, mStrSelectRole;
	private TextView mTextViewSelectArea;
	private TextView mTextViewSelectServer;
	private TextView mTextViewSelectRole;
	/**
	 * Names restored from preferences by getDefultValues; they are used only to prefill the three
	 * text views in onCreate.
	 */
	private String mAreaName;
	private String mServerName;
	private String mRoleName;
	private Button mBindBtn;
	private ImageButton mBackBtn;

	/**
	 * The bind button refuses to proceed while any of these is null. mArea and mServer are rebuilt
	 * from saved positions once the area list arrives, and mRole once the role list arrives.
	 */
	private Area mArea;
	private Server mServer;
	private Role mRole;
	/**
	 * Read in onResume and reused to build the bind query cookie.
	 */
	private String mUin;
	private String mPSkey;
	/**
	 * Job value from a successful bind reply, also saved under JOB_ID.
	 */
	private String mJobID;

	/**
	 * Handles the back and bind buttons. Binding saves the chosen names, IDs and positions before
	 * the query is sent, so they stay saved even if the query fails.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bind_back:
				finish();
				break;
			case R.id.btn_submit:
				Properties prop = new Properties();
				prop.setProperty("name", "点击立即绑定按钮");
				StatService.trackCustomKVEvent(BindActivity.this, "button_click", prop);
				// After an area change, mServer and mRole stay null until they are picked again,
				// so this check blocks a half-changed selection.
				if (mRole == null || mArea == null || mServer == null) {
					Toast.makeText(BindActivity.this, R.string.tip_norole,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String area = mArea.mName;
				String server = mServer.mName;
				String role = mRole.mName;

				Preference pref = Preference.getInstance(BindActivity.this);
				pref.writeSharedPreferences("AREA", area);
				// Positions are stored as strings (index 2 becomes "2") and parsed back by
				// getDefultValues.
				pref.writeSharedPreferences("AREA_POS", mCurrentAreaPos+"");
				pref.writeSharedPreferences("SERVER_ID", mServer.mID);
				pref.writeSharedPreferences("SERVER", server);
				pref.writeSharedPreferences("SERVER_POS", mCurrentServerPos+"");
				pref.writeSharedPreferences("ROLE_ID", mRole.mID);
				pref.writeSharedPreferences("ROLE", role);
				pref.writeSharedPreferences("ROLE_POS", mCurrentRolePos+"");
				// The server ID is passed as the first argument, which queryRoleIcon sends as the
				// areaId parameter.
				queryRoleIcon(mServer.mID, mRole.mID);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);

		// 点击进入
		mBindBtn = (Button) findViewById(R.id.btn_submit);
		mBindBtn.setOnClickListener(mClickListener);
		mBackBtn = (ImageButton) findViewById(R.id.bind_back);
		mBackBtn.setOnClickListener(mClickListener);

		// Can run before the views are looked up because it only fills fields and may queue an
		// asynchronous role list request. The position fields declared further down were already
		// set to -1 at construction, so the values restored here are not overwritten.
		getDefultValues();
		mStrSelectArea = getResources().getString(R.string.please_select_area);
		mStrSelectServer = getResources().getString(R.string.select_server);
		mStrSelectRole = getResources().getString(R.string.select_role);

		// 选择区
		mTextViewSelectArea = (TextView) findViewById(R.id.select_area);
		mTextViewSelectArea.setOnClickListener(mOnClickListener);
		if (mAreaName != null && !"".equals(mAreaName)) {
			mTextViewSelectArea.setText(mAreaName);
		}

		// 选择服务器
		mTextViewSelectServer = (TextView) findViewById(R.id.select_server);
		mTextViewSelectServer.setOnClickListener(mOnClickListener);
		if (mServerName != null && !"".equals(mServerName)) {
			mTextViewSelectServer.setText(mServerName);
		}

		// 选择角色
		mTextViewSelectRole = (TextView) findViewById(R.id.select_role);
		mTextViewSelectRole.setOnClickListener(mOnClickListener);
		if (mRoleName != null && !"".equals(mRoleName)) {
			mTextViewSelectRole.setText(mRoleName);
			// A saved role means a binding exists, so the button switches to the change-binding
			// label.
			mBindBtn.setText("更改绑定");
		}

	}

	 public String TAG = this.getClass().getSimpleName();  
	@Override
	protected void onResume() {
		// Runs every time the screen becomes visible, so the area list is fetched again on each
		// return, including after coming back from the login screen.
		super.onResume();
		Preference pref = Preference.getInstance(this);
		mUin = pref.readSharedPreferences("ACCOUNT");
		mPSkey = pref.readSharedPreferences("PSKEY");
		if ((mUin != null) && (mPSkey != null)) {
			// 请求区服列表
			requestAreaServer();
		} else {
			Toast.makeText(this, R.string.tip_loginqq, Toast.LENGTH_SHORT)
			.show();
			// 跳转到登录页面
			Intent aIntent = new Intent(this, LoginActivity.class);
			startActivity(aIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 从配置文件中读取默认值
	 */
	public void getDefultValues() {
		// A missing or empty position string leaves that position at its -1 default.
		Preference pref = Preference.getInstance(this);		
		mAreaName = pref.readSharedPreferences("AREA");
		mServerName = pref.readSharedPreferences("SERVER");
		mRoleName = pref.readSharedPreferences("ROLE");
		String areaPos = pref.readSharedPreferences("AREA_POS");
		String serverPos = pref.readSharedPreferences("SERVER_POS");
		String rolePos = pref.readSharedPreferences("ROLE_POS");

		if (areaPos != null && !"".equals(areaPos)) {
			mCurrentAreaPos = Integer.parseInt(areaPos);
		}

		if (serverPos != null && !"".equals(serverPos)) {
			mCurrentServerPos = Integer.parseInt(serverPos);
		}

		// Only a saved role position starts an early role list fetch. That lets
		// MSG_REFRESH_ROLE_LIST restore mRole without the user reopening the server dialog.
		if (rolePos != null && !"".equals(rolePos)) {
			mCurrentRolePos = Integer.parseInt(rolePos);
			//请求角色列表信息
			String serverID = pref.readSharedPreferences("SERVER_ID");
			if(!"".equals(serverID) && serverID != null){
				requestRoleList(serverID);
			}
		}
	}

	/**
	 * 请求服务器列表
	 */
	private void requestAreaServer() {
		// The loading layer is closed only in the MSG_REFRESH_AREA_SERVER branch of handleMessage.
		showLoadingLayer(false);

		if (HttpUtils.isNetworkAvailable(BindActivity.this)) {
			NetworkAgent agent = NetUtils.getInstance();
			// The area list request carries no parameters or cookie; its reply comes back as
			// TASK_TYPE_FETCH_AREA_SERVER.
			NetTask aTask = agent.obtainTask(
					"http://apps.game.example/dzs/appapi2014/queryArea.php", Constants.HTTP_PORT,
					Constants.TASK_TYPE_FETCH_AREA_SERVER, 1, 0,
					BindActivity.this);
			agent.addTask(aTask);
		} else {
			networkUnavailable();
		}
	}

	/**
	 * 请求角色列表
	 * @param serverID 服务器ID
	 */
	private void requestRoleList(String serverID){
		// Reads the account and key from preferences rather than from the fields, because this can
		// run from onCreate before onResume has set them.
		Preference pref = Preference.getInstance(BindActivity.this);
		String mUserAccount = pref.readSharedPreferences("ACCOUNT");
		String mPSkey = pref.readSharedPreferences("PSKEY");
		
		if ((mUserAccount != null) && (mPSkey != null)) {
			StringBuffer urlStrBuffer = new StringBuffer(
					"http://apps.game.example/dzs/appapi2014/queryRole.php");
			// The server ID goes into the query string as areaId; for example, ID 1001 appends
			// ?areaId=1001.
			urlStrBuffer.append("?areaId=");
			urlStrBuffer.append(serverID);
			String url = urlStrBuffer.toString();
			NetworkAgent agent = NetUtils.getInstance();
			NetTask aTask = agent.obtainTask(url, Constants.HTTP_PORT,
					Constants.TASK_TYPE_FETCH_ROLE_LIST, 1,
					0, BindActivity.this);

			StringBuffer aValue = new StringBuffer();
			// The cookie has the form p_uin=o0<account>;p_skey=<key>;, so account 12345 gives a
			// cookie beginning p_uin=o012345;.
			aValue.append("p_uin=o0").append(mUserAccount).append(";");
			aValue.append("p_skey=").append(mPSkey).append(";");
			aTask.addProperty("Cookie", aValue.toString());
			agent.addTask(aTask);
		} else {
			Toast.makeText(BindActivity.this, R.string.tip_loginqq, Toast.LENGTH_SHORT)
			.show();
			// 跳转到账号管理页面
			Intent aIntent = new Intent(BindActivity.this, AccountMgrActivity.class);
			BindActivity.this.startActivity(aIntent);
		}
	}
	
	// 选择区服务监听器
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_area:
				// The area list stays empty until the first area reply has been parsed.
				if (mAreaList.size() <= 0) {
					Toast.makeText(BindActivity.this, R.string.no_area,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String[] options = new String[mAreaList.size()];
				for (int i = 0; i < mAreaList.size(); i++) {
					Area model = mAreaList.get(i);
					options[i] = model.mName;
				}
				String areaTitle = getResources().getString(R.string.area_list);
				UiUtils.showListDialog(BindActivity.this, areaTitle, options,
						mCurrentAreaPos, new RadioDialog.OnRadioSelectListener() {
							@Override
							public void onRadioItemClick(int which) {
								// Picking the index that is already selected does nothing, so the
								// server and role choices survive.
								if (mCurrentAreaPos == which) {
									return;
								}
								mArea = mAreaList.get(which);
								mTextViewSelectArea.setText(mArea.mName);
								mTextViewSelectServer.setText(mStrSelectServer);
								mTextViewSelectRole.setText(mStrSelectRole);

								// Resetting to -1 makes later dialogs open with nothing checked
								// and makes the role dialog refuse until a server is picked.
								mCurrentServerPos = -1;
								mCurrentRolePos = -1;
								mCurrentAreaPos = which;
								mServer = null;
								mRole = null;
							}
						});
				break;

			case R.id.select_server:
				if (mCurrentAreaPos < 0) {
					Toast.makeText(BindActivity.this,
							R.string.select_area_first, Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (mCurrentAreaPos >= mAreaList.size()) {
					Toast.makeText(BindActivity.this, R.string.no_server,
							Toast.LENGTH_SHORT).show();
					return;
				}

				Area model = mAreaList.get(mCurrentAreaPos);
				List<Server> serverList = model.mServerList;
				String[] optionsServers = new String[serverList.size()];
				for (int i = 0; i < serverList.size(); i++) {
					Server server = serverList.get(i);
					optionsServers[i] = server.mName;
				}
				String serverTitle = getResources().getString(
						R.string.server_list);
				UiUtils.showListDialog(BindActivity.this, serverTitle,
						optionsServers, mCurrentServerPos,
						new RadioDialog.OnRadioSelectListener() {
							@Override
							public void onRadioItemClick(int which) {
								if (mCurrentServerPos == which) {
									return;
								}
								mServer = mAreaList.get(mCurrentAreaPos).mServerList
										.get(which);
								mTextViewSelectServer.setText(mServer.mName);

								mCurrentServerPos = which;
								mTextViewSelectRole.setText(mStrSelectRole);
								mCurrentRolePos = -1;
								mRole = null;
								// Fetches roles for the new server. Because mCurrentRolePos was
								// just reset, the reply selects the first role automatically.
								requestRoleList(mServer.mID);
							}
						});
				break;

			case R.id.select_role:
				if (mCurrentServerPos < 0) {
					Toast.makeText(BindActivity.this, R.string.select_above,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// mRoleList holds the last role list reply and is emptied at the start of each
				// parse.
				if (mRoleList.size() <= 0) {
					Toast.makeText(BindActivity.this, R.string.no_roles,
							Toast.LENGTH_SHORT).show();
					return;
				}

				String[] sRoleNames = new String[mRoleList.size()];
				for (int i = 0; i < mRoleList.size(); i++) {
					Role pRole = mRoleList.get(i);
					sRoleNames[i] = pRole.mName;
				}
				String roleTitle = getResources().getString(R.string.role_list);
				UiUtils.showListDialog(BindActivity.this, roleTitle,
						sRoleNames, mCurrentRolePos,
						new RadioDialog.OnRadioSelectListener() {
							@Override
							public void onRadioItemClick(int which) {
								if (mCurrentRolePos == which) {
									return;
								}
								mRole = mRoleList.get(which);
								mTextViewSelectRole.setText(mRole.mName);
								mCurrentRolePos = which;
							}
						});
				break;

			default:
				break;
			}
		}
	};

	/**
	 * -1 means no selection. These initializers run at construction, before onCreate, so
	 * getDefultValues can overwrite them.
	 */
	private int mCurrentAreaPos = -1;
	private int mCurrentServerPos = -1;
	private int mCurrentRolePos = -1;

	/**
	 * Filled only by the parse methods; the dialogs read from them.
	 */
	private List<Area> mAreaList = new ArrayList<Area>();
	private List<Role> mRoleList = new ArrayList<Role>();

	/**
	 * Partial-download progress is ignored; only the complete result in handleResult is used.
	 */
	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
	}

	/**
	 * Routes each finished task by its type. A nonzero error code posts a network-exception
	 * message; otherwise the body is decoded and parsed.
	 */
	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {

		/**** 查询服务器列表 ******/
		if (aType == Constants.TASK_TYPE_FETCH_AREA_SERVER) {
			if (aErrCode == 0) {
				if (aData != null) {
					String strContent = HttpUtils.byteArray2String(aData,
							"UTF-8");
					if (strContent != null) {
						parseArea(strContent);
					}
				} else {
					dataException();
				}
			} else {
				networkException();
			}
		} /**** 查询角色列表 ******/
		else if (aType == Constants.TASK_TYPE_FETCH_ROLE_LIST) {
			if (aErrCode == 0) {
				if (aData != null) {
					// The body is decoded three ways only for the debug log below; only the UTF-8
					// text is parsed.
					String defaultContent = new String(aData);
					String gbkContent = HttpUtils.byteArray2String(aData, "GBK");
					String strContent = HttpUtils.byteArray2String(aData,
							"UTF-8");
					// 解析json数据
					parseRoleList(strContent);
					Log.d("BindActivity", new StringBuilder(String.valueOf(defaultContent)).append(gbkContent)
							.append(strContent).toString());
				}
			} else {
				networkException();
			}
		}
		/**** 查询角色ICON ******/
		else if (aType == Constants.TASK_TYPE_FETCH_ROLE) {
			// Reply to the bind query; parseRole decides success from its status field.
			if (aErrCode == 0) {
				String strContent = HttpUtils.byteArray2String(aData,
						"UTF-8");
				if (strContent != null) {
					parseRole(strContent);
				}
			} else {
				networkException();
			}
		}
	}

	/**
	 * Expects a status field and a msg object holding job. Status "0" saves the job and posts
	 * MSG_BIND_SUCC, and "-2" posts MSG_NO_LOGIN. Status "-1" or any other value posts nothing,
	 * and malformed JSON posts a data exception.
	 */
	private void parseRole(String content) {
		try {
			JSONObject jsonObj = new JSONObject(content);
			String status = jsonObj.getString("status");
			if ("0".equalsIgnoreCase(status)) {
				// 解析数据
				mJobID = jsonObj.getJSONObject("msg").getString("job");
				//保存jobId
				Preference pref = Preference.getInstance(this);
				pref.writeSharedPreferences("JOB_ID", mJobID);
				Message aMsg = Message.obtain();
				aMsg.what = Constants.MSG_BIND_SUCC;
				this.postMessage(aMsg);
			} else if ("-1".equalsIgnoreCase(status)) {
				// 未绑定角色,不发通知
			} else if ("-2".equalsIgnoreCase(status)) {
				// 未注册,重新登录
				Message aMsg = Message.obtain();
				aMsg.what = Constants.MSG_NO_LOGIN;
				this.postMessage(aMsg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			dataException();
		}
	}

	/**
	 * Expects a status field and a msg array of objects with id and name. The list is cleared
	 * first, so a failed or non-zero reply leaves it empty.
	 */
	private void parseRoleList(String content) {
		try {
			mRoleList.clear();
			JSONObject jsonObj = new JSONObject(content);
			String status = jsonObj.getString("status");
			if ("0".equalsIgnoreCase(status)) {
				// 解析数据
				JSONArray jsonArray = jsonObj.getJSONArray("msg");
				int nLength = jsonArray.length();
				for (int idx = 0; idx < nLength; idx++) {
					JSONObject roleObj = jsonArray.getJSONObject(idx);
					// 构建角色Model
					Role aRole = new Role();
					aRole.mID = roleObj.getString("id");
					aRole.mName = roleObj.getString("name");
					mRoleList.add(aRole);
				}
				Message aMsg = Message.obtain();
				// Two roles post MSG_REFRESH_ROLE_LIST, while zero roles post MSG_NO_ROLE, the
				// same as status "-1". This keeps the refresh branch of handleMessage from
				// indexing an empty list.
				aMsg.what = mRoleList.isEmpty() ? Constants.MSG_NO_ROLE : Constants.MSG_REFRESH_ROLE_LIST;
				this.postMessage(aMsg);
			} else if ("-1".equalsIgnoreCase(status)) {
				// 该区未找到角色信息
				Message aMsg = Message.obtain();
				aMsg.what = Constants.MSG_NO_ROLE;
				this.postMessage(aMsg);
			} else if ("-2".equalsIgnoreCase(status)) {
				// 未注册,重新登录
				Message aMsg = Message.obtain();
				aMsg.what = Constants.MSG_NO_LOGIN;
				this.postMessage(aMsg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			dataException();
		}
	}

	/**** 解析服务器列表 ******/
	private void parseArea(String content) {
		// Expects ret 0 and a data field holding an array. Each item has an area object (area_id,
		// area_name) and a server array (server_id, server_name). data is read with getString and
		// parsed again, so it may arrive either as a JSON string or as an array. A nonzero ret
		// posts a data exception.
		try {
			JSONObject ret = new JSONObject(content);
			int code = ret.getInt("ret");
			if (code == 0) {
				String data = ret.getString("data");
				if (data != null) {
					JSONArray jsonArray = new JSONArray(data);
					// Cleared only after data has parsed as an array, so bad data keeps the
					// previous list; an exception partway through leaves a partial list.
					mAreaList.clear();
					for (int idx = 0; idx < jsonArray.length(); idx++) {
						// 得到json数据的最外层的object
						JSONObject jsonObject = jsonArray.getJSONObject(idx);
						JSONObject areaJSONObj = jsonObject
								.getJSONObject("area");
						Area area = new Area();
						area.mID = areaJSONObj.getString("area_id");
						area.mName = areaJSONObj.getString("area_name");
						area.mServerList = new ArrayList<Server>();

						// 得到大区中的服务器列表
						JSONArray array = jsonObject.getJSONArray("server");
						for (int j = 0; j < array.length(); j++) {

							JSONObject object = array.getJSONObject(j);
							Server server = new Server();
							server.mID = object.getString("server_id");
							server.mName = object.getString("server_name");
							area.mServerList.add(server);
						}

						mAreaList.add(area);
					}
					Message aMsg = Message.obtain();
					aMsg.what = Constants.MSG_REFRESH_AREA_SERVER;
					this.postMessage(aMsg);
				}
			} else {
				dataException();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			dataException();
		}
	}

	// 网络不可用
	private void networkUnavailable() {
		// These helpers only post codes; the matching toasts are shown from handleMessage.
		Message aMsg = Message.obtain();
		aMsg.what = Constants.MSG_NETWORK_UNAVAILABLE;
		this.postMessage(aMsg);
	}

	private void networkException() {
		Message aMsg = Message.obtain();
		aMsg.what = Constants.MSG_NETWORK_EXCEPTION;
		this.postMessage(aMsg);
	}

	private void dataException() {
		Message aMsg = Message.obtain();
		aMsg.what = Constants.MSG_DATA_EXCEPTION;
		this.postMessage(aMsg);
	}

	@Override
	public boolean handleMessage(final Message msg) {
		switch (msg.what) {
		case Constants.MSG_REFRESH_AREA_SERVER:
			closeLoadingLayer(false);
			// 处理服务器返回的数据
			if (mAreaList.size() > 0) {
				// Restores mArea and mServer from saved positions only when both are set; mRole is
				// restored separately when the role list reply arrives.
				if ((mCurrentAreaPos != -1) && (mCurrentServerPos != -1)) {
					mArea = mAreaList.get(mCurrentAreaPos);
					mServer = mAreaList.get(mCurrentAreaPos).mServerList
							.get(mCurrentServerPos);
				}
			}
			break;
		case Constants.MSG_BIND_SUCC:
			Toast.makeText(this, R.string.bind_succ, Toast.LENGTH_SHORT)
					.show();
			// 进入首页
			Intent aIntent = new Intent(this, AppActivity.class);
			// Returns result code 256 with an intent naming AppActivity to the caller instead of
			// starting that activity.
			this.setResult(256, aIntent);
			finish();
			break;
		case Constants.MSG_DATA_EXCEPTION:
			Toast.makeText(this, R.string.data_exception, Toast.LENGTH_SHORT)
					.show();
			break;
		case Constants.MSG_NETWORK_EXCEPTION:
			Toast.makeText(this, R.string.net_exception, Toast.LENGTH_SHORT)
					.show();
			break;
		case Constants.MSG_NETWORK_UNAVAILABLE:
			Toast.makeText(this, R.string.network_unavailable,
					Toast.LENGTH_SHORT).show();
			break;
		case Constants.MSG_REFRESH_ROLE_LIST:
			// Keeps a restored role position if it still fits the new list and otherwise selects
			// the first role. For example, saved position 3 with two roles returned selects role 0
			// and writes 0 back.
			if (mCurrentRolePos != -1 && mCurrentRolePos < mRoleList.size()) {
				mRole = mRoleList.get(mCurrentRolePos);
			} else {
				mRole = mRoleList.get(0);
				mTextViewSelectRole.setText(mRole.mName);
				mCurrentRolePos = 0;
			}
			break;
		case Constants.MSG_NO_ROLE:
			// Clears the role so the bind button refuses until another server returns roles.
			mRole = null;
			UiUtils.showDialog(
					this,
					"提示",
					"您在该区服没有角色，请选择其它区服",
					getResources().getString(R.string.changebind));
			// 未绑定角色，选择正确的服务器
			break;

		default:
			// Other codes, including MSG_NO_LOGIN, are handled by the base class.
			super.handleMessage(msg);
			break;
		}
		return true;
	}

	// 查询角色icon
	private void queryRoleIcon(final String areaID, final String roleID) {
		// Sends the chosen server and role IDs as request parameters, with the same cookie form as
		// the role list built from mUin and mPSkey set in onResume. The reply comes back as
		// TASK_TYPE_FETCH_ROLE.
		NetworkAgent agent = NetUtils.getInstance();
		NetTask aTask = agent.obtainTask(
				"http://apps.game.example/dzs/appapi2014/queryRoleContnet.php",
				Constants.HTTP_PORT, Constants.TASK_TYPE_FETCH_ROLE, 1, 0, this);
		aTask.addParam("areaId", areaID);
		aTask.addParam("roleId", roleID);
		StringBuffer aValue = new StringBuffer();
		aValue.append("p_uin=o0").append(mUin).append(";");
		aValue.append("p_skey=").append(mPSkey).append(";");
		aTask.addProperty("Cookie", aValue.toString());
		agent.addTask(aTask);
	}
}
