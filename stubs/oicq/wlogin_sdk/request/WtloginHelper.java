// Stand-in for the QQ sign-in service SDK. Accounts and passwords come from the file named by the
// system property "wlogin.accounts" (lines "account=password"). A right password gets fresh
// tickets for the account, kept in a file under the app's files dir until cleared; results reach
// the listener on the main thread.
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class WtloginHelper {
	private static final int SKEY = 4096, PSKEY = 1048576, SID = 524288, A2 = 64, ST = 128;
	private static final String[] DOMAINS = { "game.qq.com", "gamebbs.qq.com", "discuz.qq.com" };
	private static final long DAY = 24 * 3600;
	private static final String STORE = "wlogin_sig";

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private WtloginListener mListener;

	public WtloginHelper(Context context) {
		mContext = context;
	}

	public void SetListener(WtloginListener listener) {
		mListener = listener;
	}

	/** Checks the password; on success fills userSigInfo with new tickets and keeps them. */
	public void GetStWithPasswd(final String account, final long appid, final int sigMap, final String password,
			final WUserSigInfo userSigInfo) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				String known = account == null ? null : readAccounts().getProperty(account);
				boolean ok = known != null && known.equals(password);
				if (ok) {
					issue(account, userSigInfo, null);
				}
				if (mListener != null) {
					mListener.OnGetStWithPasswd(account, appid, sigMap, 1L, password, userSigInfo, ok ? 0 : 1,
							ok ? null : new ErrMsg("登录失败", "帐号或密码错误，请重新输入。"));
				}
			}
		});
	}

	/** Refreshes the tickets from the locally kept ones; ret 0x0f when there are none. */
	public void GetStWithoutPasswd(final String account, final long srcAppid, final long dstAppid,
			final long subDstAppid, final int sigMap, final WUserSigInfo userSigInfo) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				WUserSigInfo local = GetLocalSig(account, dstAppid);
				if (local != null) {
					issue(account, userSigInfo, local._tickets.get(A2));
				}
				if (mListener != null) {
					mListener.OnGetStWithoutPasswd(account, srcAppid, dstAppid, sigMap, subDstAppid, userSigInfo,
							local != null ? 0 : 0x0f, local != null ? null : new ErrMsg("登录失效", "登录已过期，请重新登录。"));
				}
			}
		});
	}

	public boolean IsNeedLoginWithPasswd(String account, long appid) {
		return GetLocalSig(account, appid) == null;
	}

	/** The locally kept tickets of the account, or null when it has none that are still valid. */
	public WUserSigInfo GetLocalSig(String account, long appid) {
		WUserSigInfo info = load().get(account);
		Ticket a2 = info == null ? null : info._tickets.get(A2);
		return a2 != null && a2._expire_time > System.currentTimeMillis() / 1000 ? info : null;
	}

	public void ClearUserLoginData(String account, long appid) {
		LinkedHashMap<String, WUserSigInfo> store = load();
		store.remove(account);
		save(store);
	}

	/** The account that got tickets last, or null. */
	public WloginLastLoginInfo GetLastLoginInfo() {
		WloginLastLoginInfo info = null;
		for (String account : load().keySet()) {
			info = new WloginLastLoginInfo();
			info.mAccount = account;
		}
		return info;
	}

	public static Ticket GetUserSigInfoTicket(WUserSigInfo userSigInfo, int type) {
		return userSigInfo._tickets.get(type);
	}

	/** New tickets into info (keeping a2 when given), then kept as the account's latest. */
	private void issue(String account, WUserSigInfo info, Ticket a2) {
		long now = System.currentTimeMillis() / 1000;
		Ticket pskey = ticket(now, DAY);
		pskey._pskey_map = new HashMap<String, byte[]>();
		Set<String> domains = new LinkedHashSet<String>(info._domains);
		for (String domain : DOMAINS) {
			domains.add(domain);
		}
		for (String domain : domains) {
			pskey._pskey_map.put(domain, ticket(now, DAY)._sig);
		}
		info._tickets.put(PSKEY, pskey);
		info._tickets.put(SKEY, ticket(now, DAY));
		info._tickets.put(SID, ticket(now, DAY));
		info._tickets.put(ST, ticket(now, DAY));
		info._tickets.put(A2, a2 != null ? a2 : ticket(now, 30 * DAY));
		LinkedHashMap<String, WUserSigInfo> store = load();
		store.remove(account);
		store.put(account, info);
		save(store);
	}

	private static Ticket ticket(long now, long life) {
		Ticket t = new Ticket();
		t._sig = ("@" + UUID.randomUUID().toString().replace("-", "").substring(0, 16)).getBytes(StandardCharsets.UTF_8);
		t._create_time = now;
		t._expire_time = now + life;
		return t;
	}

	private static Properties readAccounts() {
		Properties accounts = new Properties();
		String path = System.getProperty("wlogin.accounts");
		if (path != null) {
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
				accounts.load(in);
			} catch (Exception e) {
				util.LOGI("accounts file not read: " + e);
			}
		}
		return accounts;
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, WUserSigInfo> load() {
		File file = new File(mContext.getFilesDir(), STORE);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (LinkedHashMap<String, WUserSigInfo>) in.readObject();
			} catch (Exception e) {
				util.LOGI("tickets not read: " + e);
			}
		}
		return new LinkedHashMap<String, WUserSigInfo>();
	}

	private void save(LinkedHashMap<String, WUserSigInfo> store) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mContext.getFilesDir(), STORE)))) {
			out.writeObject(store);
		} catch (Exception e) {
			util.LOGI("tickets not kept: " + e);
		}
	}
}
