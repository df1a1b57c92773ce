package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvora.shouji.student.activitys.AboutUsActivity;
import com.lanvora.shouji.student.activitys.RegisterActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.bean.GradeInfoModel;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGClient;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.server.BackendServer;
import com.lanvora.shouji.student.utils.ActivityManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private static HttpServer fixed;
	private static String base;
	private static CountDownLatch slowReleased;
	private static volatile boolean slowAnswered;

	/** The backend for the app's own calls; beside it a server answering fixed bodies per path. */
	@BeforeClass
	public static void serve() throws Exception {
		BackendServer.start();
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		fixed.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath(), body;
			if (path.equals("/slow")) {
				try {
					slowReleased.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			switch (path) {
			case "/user":
				body = "{\"result\":\"E_SUCCESS\",\"data\":{\"uid\":\"7\",\"nickName\":\"小明\",\"verify\":\"v7\"}}";
				break;
			case "/grades":
				body = "{\"result\":\"E_SUCCESS\",\"data\":[{\"grade_id\":\"1\",\"grade_name\":\"初一\"},"
						+ "{\"grade_id\":\"2\",\"grade_name\":\"初二\"}]}";
				break;
			case "/fail":
				body = "{\"result\":\"E_FAIL\",\"desc\":\"请先登录\"}";
				break;
			case "/html":
				body = "<html><body>502 Bad Gateway</body></html>";
				break;
			case "/cookie":
				body = "{\"result\":\"E_SUCCESS\",\"data\":\"" + ex.getRequestHeaders().getFirst("Cookie") + "\"}";
				break;
			default:
				body = "{\"result\":\"E_SUCCESS\",\"data\":\"\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
			slowAnswered |= path.equals("/slow");
		});
		fixed.start();
		base = "http://127.0.0.1:" + fixed.getAddress().getPort();
	}

	@AfterClass
	public static void stopFixed() {
		fixed.stop(0);
	}

	/** A screen's handler: keeps what reached onGetDataSuccess, or "onFailure " and the text it was given. */
	static class Probe<T> extends QGHttpHandler<T> {
		Object got;
		boolean finished;

		Probe(Context context) {
			super(context);
		}

		@Override
		public void onGetDataSuccess(T data) {
			got = data;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			got = "onFailure " + responseString;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			finished = true;
		}
	}

	private static Object get(Context context, String path, Probe<?> probe) {
		QGClient.getInstance().get(context, base + path, null, probe);
		return await(probe);
	}

	private static Object await(Probe<?> probe) {
		AppRunner.waitUntil("the answer", 5000, () -> probe.finished);
		return probe.got;
	}

	@Test
	public void handlerParsesTheEnvelopeOfEachAnswer() {
		Activity screen = Robolectric.setupActivity(AboutUsActivity.class);
		UserModel user = (UserModel) get(screen, "/user", new Probe<UserModel>(screen) {
		});
		assertEquals("7", user.getUid());
		assertEquals("小明", user.getNickName());
		List<?> grades = (List<?>) get(screen, "/grades", new Probe<List<GradeInfoModel>>(screen) {
		});
		assertEquals("初二", ((GradeInfoModel) grades.get(1)).getGrade_name());

		// empty data: no bean; a String handler gets the whole answer (the SMS screens read its result)
		assertNull(get(screen, "/empty", new Probe<UserModel>(screen) {
		}));
		assertEquals("{\"result\":\"E_SUCCESS\",\"data\":\"\"}", get(screen, "/empty", new Probe<String>(screen) {
		}));

		assertEquals("onFailure 请先登录", get(screen, "/fail", new Probe<UserModel>(screen) {
		}));
		assertTrue(ShadowToast.showedToast("请先登录"));
		assertEquals("onFailure 数据异常", get(screen, "/html", new Probe<UserModel>(screen) {
		}));
		assertTrue(ShadowToast.showedToast("数据异常"));

		// once logged in, every request carries the login cookie
		StudentApplication.getInstance().mobilecookie = "v7";
		assertEquals("mobilecookie=v7", get(screen, "/cookie", new Probe<String>(screen) {
		}));
	}

	/** BaseActivity keeps itself on the ActivityManager stack while it lives, and its requests die with it. */
	@Test
	public void destroyedScreenLeavesTheStackAndGetsNoAnswer() throws Exception {
		Field field = ActivityManager.class.getDeclaredField("activityStack");
		field.setAccessible(true);
		ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
		AboutUsActivity screen = controller.get();
		assertTrue(((List<?>) field.get(null)).contains(screen));

		slowReleased = new CountDownLatch(1);
		Probe<String> probe = new Probe<String>(screen) {
		};
		QGClient.getInstance().get(screen, base + "/slow", null, probe);
		controller.pause().stop().destroy();
		assertFalse(((List<?>) field.get(null)).contains(screen));

		slowReleased.countDown();
		AppRunner.waitUntil("the slow answer", 5000, () -> slowAnswered);
		long end = System.currentTimeMillis() + 500;
		AppRunner.waitUntil("a while", 1000, () -> System.currentTimeMillis() > end);
		assertFalse(probe.finished);
		assertNull(probe.got);
	}

	/** Register with the code the SMS gateway logged, log in with it, read the user back. */
	@Test
	public void registerWithTheSmsCodeThenLogInAndReadTheUserBack() {
		Activity screen = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		QGHttpRequest http = QGHttpRequest.getInstance();
		String tel = "13912345678", password = "abc12345";
		Probe<?> sent = new Probe(screen) {
		};
		http.SendSmsRequest(screen, tel, sent);
		assertTrue(String.valueOf(await(sent)).contains("E_SUCCESS"));
		String code = BackendServer.smsCode(tel);
		assertTrue(BackendServer.log().stream().anyMatch(line -> line.contains(tel) && line.contains(code)));

		Probe<UserModel> registered = new Probe<UserModel>(screen) {
		};
		http.RegisterRequest(screen, tel, password, code, registered);
		String uid = ((UserModel) await(registered)).getUid();
		assertNotNull(uid);

		Probe<UserModel> login = new Probe<UserModel>(screen) {
		};
		http.LoginHttpRequest(screen, tel, password, login);
		UserModel user = (UserModel) await(login);
		assertEquals(uid, user.getUid());
		assertFalse(user.getVerify().isEmpty());

		Probe<UserInfoModel> info = new Probe<UserInfoModel>(screen) {
		};
		http.GetUserInfoHttpRequest(screen, uid, info);
		assertEquals(uid, ((UserInfoModel) await(info)).getUid());
	}

	@Test
	public void wrongCodeOrPasswordEndsInOnFailureWithTheServersDesc() {
		Activity screen = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		QGHttpRequest http = QGHttpRequest.getInstance();
		Probe<?> sent = new Probe(screen) {
		};
		http.SendSmsRequest(screen, "13911112222", sent);
		await(sent);
		String wrong = "000000".equals(BackendServer.smsCode("13911112222")) ? "000001" : "000000";
		Probe<UserModel> registered = new Probe<UserModel>(screen) {
		};
		http.RegisterRequest(screen, "13911112222", "abc12345", wrong, registered);
		assertEquals("onFailure 验证码错误", await(registered));

		Probe<UserModel> login = new Probe<UserModel>(screen) {
		};
		http.LoginHttpRequest(screen, "13800000001", "654321", login);
		assertEquals("onFailure 用户名或密码错误", await(login));
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
	}
}
