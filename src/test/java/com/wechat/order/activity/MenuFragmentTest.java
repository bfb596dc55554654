/*
 * Exercises the menu module of HomeActivity under Robolectric: the goods list with its pull-up
 * paging and pull-down reload, the styles list, adding, editing and deleting goods, photo capture
 * and crop, keyword search and the text caps on the forms. Backend state is seeded and checked
 * with direct JSONAccessor requests (addGoods, search), while the UI is driven by clicks,
 * synthetic touch events and ShadowActivity.receiveResult, which hands each child activity's
 * result back to the activity that started it. Every list helper offsets adapter positions by one,
 * because the lists hold one leading entry ahead of the first row.
 */
package com.wechat.order.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.wechat.order.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.listview.PullToRefreshBase.Mode;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.data.StoreGoods;
import com.wechat.order.net.data.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuFragmentTest {
	/**
	 * Endpoint that search and addGoods post to directly, so a test can seed goods or read what a
	 * screen saved without going through the UI.
	 */
	private static final String URL = "http://203.0.113.15/weixinOrder/StoreServlet";
	/**
	 * Read in this order by shows, so a row renders as "name|price|style|repertory|".
	 */
	private static final int[] ROW = { R.id.goods_name, R.id.goods_price, R.id.goods_style, R.id.goods_repertory };
	/**
	 * JUnit applies this rule around every test, so each test gets a backend from
	 * TestSupport.Backend.
	 */
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);

	@Test
	public void goodsListShowsRowsPagesUpAndReloadsDown() throws Exception {
		// The backend starts with six goods (other tests wait for six rows), so five more make
		// eleven, one more than the first page holds.
		for (int i = 1; i <= 5; i++) {
			addGoods("套餐" + i);
		}
		HomeActivity home = menu();
		PullToRefreshListView pull = (PullToRefreshListView) fragment(home).findViewById(R.id.goods_list);
		ListView list = pull.getRefreshableView();
		// The first page stops at ten rows, so the eleventh goods has to arrive through the
		// pull-up below.
		waitRows(list, 10);
		View row = row(list, 0);
		// Newest first: the last goods added is on top, its price "9" shows as "9.00", and its
		// repertory is 0 because addGoods sends none.
		assertEquals("套餐5|9.00|盖饭|0|", shows(row, ROW));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.sales_flg).getVisibility());
		assertEquals(View.VISIBLE, row(list, 8).findViewById(R.id.sales_flg).getVisibility());
		// Selecting past the end scrolls to the bottom, so the upward drag pulls from the end and
		// fetches the next page, whose only row is a seeded goods.
		list.setSelection(10);
		drag(pull, -300);
		waitRows(list, 11);
		assertEquals("宫保鸡丁盖饭|", shows(row(list, 10), R.id.goods_name));
		// After the last page, pull-up is switched off and only pull-down remains.
		assertEquals(Mode.PULL_FROM_START, pull.getMode());

		addGoods("新品");
		list.setSelection(0);
		drag(pull, 300);
		// The row count is eleven both before and after the reload, so the wait also checks for
		// the new name on top; ten rows plus the leading entry means only the first page is shown
		// again.
		waitFor(() -> list.getAdapter().getCount() == 11 && shows(row(list, 0), R.id.goods_name).equals("新品|"));
		// The reload turns pull-up back on, because more than one page exists again.
		assertEquals(Mode.BOTH, pull.getMode());
	}

	@Test
	public void stylesListAddsWithCheckAndDeletesWithTheirGoods() throws Exception {
		HomeActivity home = menu();
		click(fragment(home).findViewById(R.id.goodsstyle_btn));
		ListView styles = list(fragment(home), R.id.style_list);
		// The backend starts with three styles.
		waitRows(styles, 3);
		click(fragment(home).findViewById(R.id.title_right_layout));
		Intent addIntent = next(home);
		AddGoodsStyleActivity add = open(AddGoodsStyleActivity.class, addIntent);
		click(add.findViewById(R.id.title_right_layout));
		assertEquals("请输入种类名", getTextOfLatestToast());
		set(add, R.id.edit_stylename_text, "凉菜");
		click(add.findViewById(R.id.title_right_layout));
		finished(add, RESULT_OK);
		// The result carries no data, so the list reload depends only on the result code.
		shadowOf(home).receiveResult(addIntent, RESULT_OK, null);
		waitRows(styles, 4);
		assertEquals("凉菜|", shows(row(styles, 3), R.id.style_name));

		// Position 1 is the first style row; the search at the end shows that goods matching 盖饭
		// went with it.
		styles.getOnItemLongClickListener().onItemLongClick(styles, null, 1, 0);
		// answer returns the dialog after pressing its button, so its message can still be read
		// here.
		assertEquals("删除该种类将同时删除该种类下的所有菜单", shadowOf(answer("确定删除？", AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
		waitRows(styles, 3);
		assertEquals("面食|", shows(row(styles, 0), R.id.style_name));
		assertEquals(0, search("盖饭").size());
	}

	@Test
	public void addGoodsChecksFormTakesStyleAndPhotoAndListShowsIt() throws Exception {
		HomeActivity home = menu();
		ListView list = list(fragment(home), R.id.goods_list);
		waitRows(list, 6);
		click(home.findViewById(R.id.add_goods_btn));
		// The home button's intent is popped and dropped; the fragment's add_btn below opens the
		// form that is actually used.
		assertEquals(AddGoodsActivity.class.getName(), next(home).getComponent().getClassName());
		click(fragment(home).findViewById(R.id.add_btn));
		Intent addIntent = next(home);
		AddGoodsActivity add = open(AddGoodsActivity.class, addIntent);
		View done = add.findViewById(R.id.title_right_layout);
		click(done);
		// Checks run in this order: name, style, price, repertory. The price "0" is only refused
		// once a style has been chosen.
		assertEquals("请输入菜单名称", getTextOfLatestToast());
		set(add, R.id.goods_name, "红烧肉");
		set(add, R.id.goods_price, "0");
		click(done);
		assertEquals("请选择菜单种类", getTextOfLatestToast());
		// Index 1 picks the second style row, 面食, as the saved goods confirms.
		chooseStyle(add, 1);
		click(done);
		assertEquals("请输入正确的菜单价格", getTextOfLatestToast());
		set(add, R.id.goods_price, "12.5");
		set(add, R.id.goods_repertory, "1.5");
		click(done);
		assertEquals("请输入正确的菜单库存数量", getTextOfLatestToast());
		set(add, R.id.goods_repertory, "8");
		set(add, R.id.goods_taste, "咸甜");

		click(add.findViewById(R.id.goods_image));
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		Intent camera = next(add);
		// The camera is asked to write to EXTRA_OUTPUT; the test writes a 640x480 JPEG there
		// before returning RESULT_OK.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Files.copy without options throws if the target already exists, so the app must only
		// name this file and not create it.
		Files.copy(image(640, 480).toPath(), shot.toPath());
		shadowOf(add).receiveResult(camera, RESULT_OK, null);
		crop(add, 160);
		// The 160x160 bitmap returned by crop replaces the default image.
		assertEquals(160, waitBitmap(add.findViewById(R.id.goods_image)).getWidth());
		click(done);
		finished(add, RESULT_OK);
		StoreGoods saved = search("红烧肉").get(0);
		// The backend keeps the price as typed ("12.5"), the chosen style's name, the taste and
		// the whole-number stock.
		assertEquals("12.5|面食|咸甜|8", saved.getGoodPrice() + "|" + saved.getGoodStyle() + "|" + saved.getTaste() + "|" + saved.getRepertory());

		shadowOf(home).receiveResult(addIntent, RESULT_OK, null);
		// Seven rows are the six seeded goods plus the new one, which is on top with its uploaded
		// picture.
		waitRows(list, 7);
		assertEquals("红烧肉|面食|", shows(row(list, 0), R.id.goods_name, R.id.goods_style));
		assertEquals(160, waitBitmap(row(list, 0).findViewById(R.id.goods_image)).getWidth());
	}

	@Test
	public void detailShowsFieldsAndEditsTextStyleAndPhoto() throws Exception {
		HomeActivity home = menu();
		ListView list = list(fragment(home), R.id.goods_list);
		waitRows(list, 6);
		// Position 6 is the sixth row, the last seeded goods.
		list.performItemClick(null, 6, 0);
		Intent detailIntent = next(home);
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, detailIntent);
		View page = detail.findViewById(android.R.id.content);
		assertEquals("宫保鸡丁盖饭|18.00元|盖饭|微辣|五星|50份|鸡肉、花生、黄瓜|鸡丁滑嫩，花生香脆。|三星级|",
				shows(page, R.id.goods_name, R.id.goods_price, R.id.goods_style, R.id.goods_taste, R.id.goods_star,
						R.id.goods_repertory, R.id.goods_material, R.id.goods_introduce, R.id.goods_hot));
		// Each of these rows opens the text editor titled with the row view's tag; each intent is
		// popped and left unopened.
		for (int r : new int[] { R.id.goods_name_layout, R.id.goods_taste_layout, R.id.goods_material_layout,
				R.id.goods_introduce_layout }) {
			click(detail.findViewById(r));
			Intent modify = next(detail);
			assertEquals(detail.findViewById(r).getTag(), modify.getStringExtra("INTENT_EXTRA_MODIFY_TITLE"));
		}
		// The price editor refuses "1a" and the repertory editor refuses "2.5"; the saved values
		// then show as "19.50元" and "20份".
		modify(detail, R.id.goods_price_layout, "菜单价格", "1a", "请输入正确的价格", "19.5");
		modify(detail, R.id.goods_repertory_layout, "库存", "2.5", "请输入正确的数量", "20");
		assertEquals("19.50元|20份|", shows(page, R.id.goods_price, R.id.goods_repertory));
		click(detail.findViewById(R.id.goods_style_layout));
		chooseStyle(detail, 1);
		waitFor(() -> shows(page, R.id.goods_style).equals("面食|"));

		click(detail.findViewById(R.id.goods_image_layout));
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		Intent album = next(detail);
		// The album result hands over a file Uri to a 640x480 JPEG, which then goes to the
		// cropper.
		shadowOf(detail).receiveResult(album, RESULT_OK, new Intent().setData(Uri.fromFile(image(640, 480))));
		crop(detail, 120);
		// The image is stored once the backend's goods image becomes an http URL, which means the
		// upload finished.
		waitFor(() -> search("宫保").get(0).getGoodImage().startsWith("http"));
		StoreGoods saved = search("宫保").get(0);
		assertEquals("19.5|20|面食", saved.getGoodPrice() + "|" + saved.getRepertory() + "|" + saved.getGoodStyle());

		click(detail.findViewById(R.id.title_left_layout));
		finished(detail, RESULT_OK);
		// The detail's own result intent is passed back, and the sixth row (index 5) is checked at
		// once, with no wait for a list reload.
		shadowOf(home).receiveResult(detailIntent, RESULT_OK, shadowOf(detail).getResultIntent());
		View changed = row(list, 5);
		assertEquals("宫保鸡丁盖饭|19.50|面食|20|", shows(changed, ROW));
		assertEquals(120, waitBitmap(changed.findViewById(R.id.goods_image)).getWidth());
	}

	@Test
	public void cameraGivingOnlyItsOwnPictureStillSetsTheGoodsPhoto() throws Exception {
		HomeActivity home = menu();
		ListView list = list(fragment(home), R.id.goods_list);
		waitRows(list, 6);
		list.performItemClick(null, 6, 0);
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, next(home));
		click(detail.findViewById(R.id.goods_image_layout));
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		// Nothing is written to the camera's output file here; the result comes from
		// TestSupport.thumbnail, yet crop still requires a real file to be handed to the cropper
		// and the backend must end up with an uploaded image URL.
		TestSupport.thumbnail(detail);
		crop(detail, 120);
		waitFor(() -> search("宫保").get(0).getGoodImage().startsWith("http"));
	}

	@Test
	public void deleteGoodsByLongPressAndFromDetail() throws Exception {
		HomeActivity home = menu();
		ListView list = list(fragment(home), R.id.goods_list);
		waitRows(list, 6);
		// Child 0 is the leading entry, so child 1 is the first goods row as laid out on screen.
		hold(list, list.getChildAt(1));
		answer("确定删除？", AlertDialog.BUTTON_NEGATIVE);
		assertNull(next(home)); // the long press opens no detail
		// Confirming the delete of position 1 removes its goods from the backend, which leaves
		// five rows with the next goods on top.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		answer("确定删除？", AlertDialog.BUTTON_POSITIVE);
		waitRows(list, 5);
		assertEquals(0, search("豆浆").size());
		assertEquals("酸梅汤|", shows(row(list, 0), R.id.goods_name));

		list.performItemClick(null, 1, 0);
		Intent detailIntent = next(home);
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, detailIntent);
		click(detail.findViewById(R.id.delete_btn));
		answer("确定删除？", AlertDialog.BUTTON_POSITIVE);
		// Deleting from the detail finishes it with RESULT_CANCELED; the list still reloads when
		// that result arrives.
		finished(detail, RESULT_CANCELED);
		assertEquals(0, search("酸梅汤").size());
		shadowOf(home).receiveResult(detailIntent, RESULT_CANCELED, shadowOf(detail).getResultIntent());
		waitRows(list, 4);
		assertEquals("炸酱面|", shows(row(list, 0), R.id.goods_name));
	}

	@Test
	public void searchListsMatchesAndOpensDetail() throws Exception {
		HomeActivity home = menu();
		click(fragment(home).findViewById(R.id.title_right_layout));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText keyword = (EditText) dialog.findViewById(R.id.search_edit);
		ListView found = list(dialog.getWindow().getDecorView(), R.id.search_listview);
		// A blank keyword is searched first; the count of 1 below means the results list holds
		// only its leading entry.
		keyword.setText("  ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The condition is already true, so this returns as soon as waitFor makes its first check.
		waitFor(() -> true);
		assertEquals(1, found.getAdapter().getCount());
		keyword.setText("面");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(found, 2);
		assertEquals("炸酱面|牛肉拉面|", shows(row(found, 0), R.id.goods_name) + shows(row(found, 1), R.id.goods_name));

		// Position 2 is the second match; the detail is started from home, which hosts the dialog.
		found.performItemClick(null, 2, 0);
		Intent detailIntent = next(home);
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, detailIntent);
		assertEquals("牛肉拉面|", shows(detail.findViewById(android.R.id.content), R.id.goods_name));
	}

	@Test
	public void formsStopTextsAtTheirCapsWithLiveCounters() {
		AddGoodsActivity add = open(AddGoodsActivity.class, null);
		assertCap(add, R.id.goods_name, R.id.name_limit_text, 20);
		assertCap(add, R.id.goods_material, R.id.material_limit_text, 140);
		assertCap(add, R.id.goods_introduce, R.id.introduce_limit_text, 140);
		assertCap(open(AddGoodsStyleActivity.class, null), R.id.edit_stylename_text, R.id.limit_text, 15);
	}

	/** Types one character past the cap the way a keyboard does. */
	private static void assertCap(Activity activity, int editId, int counterId, int cap) {
		EditText edit = (EditText) activity.findViewById(editId);
		String typed = "";
		// cap + 1 passes, each inserting only the newest character (substring(i)) at the cursor.
		// For a cap of 20, 'a' through 'u' are typed and the field keeps 'a' through 't'.
		for (int i = 0; i <= cap; i++) {
			typed += (char) ('a' + i % 26);
			edit.getText().insert(edit.getSelectionStart(), typed.substring(i));
		}
		// The field holds exactly the first cap characters and the counter shows that nothing is
		// left.
		assertEquals(typed.substring(0, cap) + "|还可以输入0字|", shows(activity.findViewById(android.R.id.content), editId, counterId));
	}

	private static HomeActivity menu() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		// The "module" extra makes home open on the menu module.
		return Robolectric.buildActivity(HomeActivity.class, intent.putExtra("module", R.id.module_menu)).setup().get();
	}

	private static View fragment(HomeActivity home) {
		// The menu fragment is found by the tag "fragment" followed by the module id.
		return home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_menu).getView();
	}

	private static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static void waitRows(ListView list, int n) throws Exception {
		// n + 1 counts the leading entry that sits ahead of the rows.
		waitFor(() -> list.getAdapter().getCount() == n + 1);
	}

	private static View row(ListView list, int i) {
		// Passing a null convertView builds a new row view from the adapter's current data.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String shows(View root, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Each text is followed by '|', so two ids give for example "红烧肉|面食|" and an empty
			// text still leaves its separator.
			s.append(((TextView) root.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	private static AlertDialog answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		return dialog;
	}

	private static Intent next(Activity a) {
		// Pops the next intent this activity started; it is null when none was started, which the
		// long-press test relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(View v) {
		// A second of looper time passes first, so posted work has run and each click follows the
		// one before by at least a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}

	private static void finished(Activity a, int resultCode) throws Exception {
		// The result code is read only once the activity is finishing, after its asynchronous save
		// has replied.
		waitFor(() -> a.isFinishing());
		assertEquals(resultCode, shadowOf(a).getResultCode());
	}

	private static Bitmap waitBitmap(View view) throws Exception {
		ImageView image = (ImageView) view;
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.good_default_img);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static void chooseStyle(Activity from, int i) throws Exception {
		Intent intent = next(from);
		ChooseStyleActivity choose = open(ChooseStyleActivity.class, intent);
		ListView styles = list(choose.findViewById(android.R.id.content), R.id.style_listview);
		waitRows(styles, 3);
		// Position i + 1 skips the leading entry, so index 1 is the second style row.
		styles.performItemClick(null, i + 1, 0);
		finished(choose, RESULT_OK);
		shadowOf(from).receiveResult(intent, RESULT_OK, shadowOf(choose).getResultIntent());
	}

	/** Answers the crop request the way the system cropper does (bitmap in "data"). */
	private static void crop(Activity from, int size) {
		Intent crop = next(from);
		// The cropper is asked for by action, and its input must be an existing file.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(new File(crop.getData().getPath()).isFile());
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
		shadowOf(from).receiveResult(crop, RESULT_OK, data);
	}

	/** Opens the row's ModifyTextInfoActivity: unchanged text, a wrong one, then the good one. */
	private static void modify(Activity detail, int rowId, String title, String bad, String badToast, String good)
			throws Exception {
		click(detail.findViewById(rowId));
		Intent intent = next(detail);
		ModifyTextInfoActivity modify = open(ModifyTextInfoActivity.class, intent);
		// The editor's title bar shows the title it was opened with.
		assertEquals(title + "|", shows(modify.findViewById(R.id.title_bar), R.id.title));
		View done = modify.findViewById(R.id.title_right_layout);
		click(done);
		// Tapping done before any change is refused with the title followed by "没有修改的内容".
		assertEquals(title + "没有修改的内容", getTextOfLatestToast());
		set(modify, R.id.modify_text, bad);
		click(done);
		assertEquals(badToast, getTextOfLatestToast());
		set(modify, R.id.modify_text, good);
		click(done);
		finished(modify, RESULT_OK);
		shadowOf(detail).receiveResult(intent, RESULT_OK, shadowOf(modify).getResultIntent());
	}

	private static void drag(View v, int dy) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// DOWN is at y 150 and MOVE and UP are at 150 + dy, all with the same time stamp; a
			// positive dy pulls down to reload and a negative one pulls up for the next page.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? 150 : 150 + dy, 0));
		}
	}

	/** Touches the row and holds it past the long-press time before letting go. */
	private static void hold(ListView list, View row) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The touch point is the centre of the row in list coordinates.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time is longer than the long-press timeout, so the long-press
		// callback fires before UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File image(int w, int h) throws Exception {
		File f = File.createTempFile("goods", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		// A solid bitmap compressed as a JPEG at quality 90; the temp file is left in place.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static List<StoreGoods> search(String keyword) {
		SearchGoodsParam p = new SearchGoodsParam();
		p.setAction("SearchGoods");
		p.setStoreId(1);
		p.setKeyword(keyword);
		// Store 1's goods whose search matches the keyword, as the backend holds them now.
		return new JSONAccessor(RuntimeEnvironment.getApplication(), 1).execute(URL, p, GetGoodsListResult.class)
				.getStoreGoodsList();
	}

	private static void addGoods(String name) {
		UpdateGoodsParam p = new UpdateGoodsParam();
		p.setAction("UpdateGoods");
		p.setStoreId("1");
		p.setGoodName(name);
		p.setGoodPrice("9");
		p.setGoodStyle("盖饭");
		// With no goods id this request creates a new goods entry, as the growing row counts show;
		// its reply is ignored.
		new JSONAccessor(RuntimeEnvironment.getApplication(), 1).execute(URL, p, Object.class);
	}
}
