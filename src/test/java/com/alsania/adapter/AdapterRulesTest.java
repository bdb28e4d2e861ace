/*
 * Checks the list adapters on their own under Robolectric. One test covers how ConcatAdapter maps
 * items, views, enabled state, view types and sections across its pieces. Another covers the row
 * layouts of RoomThemeAdapter, ArmyContributionAdapter and ChatListAdapter, and a third covers
 * ChatListAdapter loading an avatar from the ApiServer. An AppRun is made before each test and
 * stopped after it, so app statics never carry over between tests.
 */
package com.alsania.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.model.ChatMessageRecord;
import com.alsania.show.model.ArmyContributionParser;
import com.alsania.show.model.RoomItem;
import com.alsania.show.model.RoomList;
import com.alsania.view.RoomThemeItem;
import com.alsania.view.RoomThemeRecommendItem;
import com.alsania.view.RoomThemeTitleItem;
import com.hailang.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the list adapters that screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
	private AppRun run;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// AppRun with no reply sets still starts the ApiServer, which serves the avatar image, and
		// its stop in tearDown resets app statics.
		run = new AppRun();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * ConcatAdapter (the activity person page) walks positions across its pieces in order: items,
	 * views, enabled state, view types kept apart per piece, sections numbered across indexers,
	 * and a piece's change redraws the whole.
	 */
	@Test
	public void concatAdapterMapsPositionsAcrossPieces() {
		ConcatAdapter concat = new ConcatAdapter();
		View head = new View(context);
		View middle = new View(context);
		ArrayAdapter<String> words = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("a1", "a2", "a3")));
		// The layout is head at 0, words at 1 to 3, middle at 4 and Indexed at 5 to 7, eight rows
		// in all; the boolean is the view's enabled state, as the isEnabled checks show.
		concat.addView(head, true);
		concat.addAdapter(words);
		concat.addView(middle, false);
		concat.addAdapter(new Indexed(new String[] { "x", "y" }));
		final int[] changes = { 0 };
		concat.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		ListView parent = new ListView(context);

		assertEquals(8, concat.getCount());
		assertSame(head, concat.getItem(0));
		assertEquals("a1", concat.getItem(1));
		assertEquals("a3", concat.getItem(3));
		assertSame(middle, concat.getItem(4));
		assertEquals("i0", concat.getItem(5));
		assertEquals("i2", concat.getItem(7));
		// Position 8 is past the end, so getItem returns null instead of throwing.
		assertNull(concat.getItem(8));
		assertSame(head, concat.getView(0, null, parent));
		assertEquals("a2", ((TextView) concat.getView(2, null, parent)).getText().toString());
		assertSame(middle, concat.getView(4, null, parent));
		assertTrue(concat.isEnabled(0) && concat.isEnabled(3) && concat.isEnabled(5));
		// middle was added as not enabled, and a position past the end also counts as disabled.
		assertFalse(concat.isEnabled(4));
		assertFalse(concat.isEnabled(8));

		// Types: head 0, words 1, middle 2, indexed 3 (and its second type 4).
		assertEquals(5, concat.getViewTypeCount());
		int[] types = new int[8];
		for (int i = 0; i < 8; i++) {
			types[i] = concat.getItemViewType(i);
		}
		// Indexed's local types 0 and 1 come out as 3 and 4, shifted by the three types of the
		// pieces before it.
		assertArrayEquals(new int[] { 0, 1, 1, 1, 2, 3, 4, 4 }, types);

		// Sections: the indexer's sections, its positions offset by the rows before it.
		assertArrayEquals(new Object[] { "x", "y" }, concat.getSections());
		// Indexed puts section 0 at its local row 0 and section 1 at its local row 1; adding the
		// five rows before it gives 5 and 6.
		assertEquals(5, concat.getPositionForSection(0));
		assertEquals(6, concat.getPositionForSection(1));
		// Section 2 is beyond the two sections, and the expected answer is position 0.
		assertEquals(0, concat.getPositionForSection(2));
		// Position 7 is Indexed's local row 2, which its getSectionForPosition puts in section 1.
		assertEquals(1, concat.getSectionForPosition(7));
		// Position 2 lies in words, which has no sections, and the expected answer is section 0.
		assertEquals(0, concat.getSectionForPosition(2));

		// A change inside one piece must reach the ConcatAdapter's observer and shift later rows:
		// the count goes from 8 to 9, and middle moves from 4 to 5.
		words.add("a4");
		assertTrue(changes[0] > 0);
		assertEquals(9, concat.getCount());
		assertSame(middle, concat.getItem(5));
	}

	/**
	 * Each adapter gives each row the view type of the layout it binds: the room themes (recommend
	 * block, group titles, lines of two rooms), the army contribution rank (top three, then one
	 * rank a row) and the chat list (a placeholder row when empty).
	 */
	@Test
	public void adaptersGiveEachRowItsViewType() {
		// A real Activity gives the adapters a themed context to inflate their rows with.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(activity);

		RoomThemeAdapter themes = new RoomThemeAdapter(activity);
		LinkedList<RoomList> rows = new LinkedList<RoomList>();
		rows.add(theme("recommend", 3));
		rows.add(theme("five", 5));
		rows.add(theme("four", 4));
		rows.add(theme("none", 0));
		// The recommend theme is one block; every other theme is a title row followed by its rooms
		// two to a line. Five rooms take three lines, four take two and none take none, so 1 + (1
		// + 3) + (1 + 2) + 1 = 9 rows.
		themes.setRows(rows);
		assertEquals(9, themes.getCount());
		int[] types = new int[9];
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			types[i] = themes.getItemViewType(i);
			// Every type must stay below getViewTypeCount, because ListView's recycler keeps one
			// slot per type.
			assertTrue(types[i] < themes.getViewTypeCount());
			View row = themes.getView(i, null, parent);
			// A recycled view of the same type binds again.
			assertSame(row, themes.getView(i, row, parent));
			// Each row is described by its view class name without the RoomTheme prefix, followed
			// by the rooms that rooms() finds in its visible cells.
			shown.add(row.getClass().getSimpleName().replace("RoomTheme", "") + rooms(row));
		}
		// Type 2 is the recommend block, 0 a title and 1 a line of rooms.
		assertArrayEquals(new int[] { 2, 0, 1, 1, 1, 0, 1, 1, 0 }, types);
		assertEquals(Arrays.asList("RecommendItem[recommend0, recommend1, recommend2]", "TitleItem[]",
				"Item[five0, five1]", "Item[five2, five3]", "Item[five4]", "TitleItem[]", "Item[four0, four1]",
				"Item[four2, four3]", "TitleItem[]"), shown);
		// Fresh views confirm that each type inflates its own view class.
		assertEquals(RoomThemeRecommendItem.class, themes.getView(0, null, parent).getClass());
		assertEquals(RoomThemeTitleItem.class, themes.getView(5, null, parent).getClass());
		assertEquals(RoomThemeItem.class, themes.getView(7, null, parent).getClass());

		ArmyContributionAdapter ranks = new ArmyContributionAdapter(activity);
		ArrayList<ArmyContributionParser> list = new ArrayList<ArmyContributionParser>();
		for (int i = 1; i <= 5; i++) {
			ArmyContributionParser rank = new ArmyContributionParser();
			rank.setRank(i);
			rank.setNickname("member" + i);
			rank.setTotalContribution(100 - i);
			list.add(rank);
		}
		ranks.setRankList(list);
		// Five ranks make three rows: the first holds ranks 1 to 3 together, and each later rank
		// gets its own row.
		assertEquals(3, ranks.getCount());
		assertEquals(0, ranks.getItemViewType(0));
		assertEquals(1, ranks.getItemViewType(1));
		assertEquals(1, ranks.getItemViewType(2));
		View top = ranks.getView(0, null, parent);
		assertEquals("member1", text(top, R.id.tv_name_ranked_first));
		assertEquals("member3", text(top, R.id.tv_name_ranked_thrid));
		View fourth = ranks.getView(1, null, parent);
		assertEquals("member4", text(fourth, R.id.tv_army_contribution_nickname));
		// member4's total is 100 - 4 = 96, shown as plain digits.
		assertEquals("96", text(fourth, R.id.tv_army_contribution_total));
		// Row 1's view, passed as convertView for row 2, must be rebound to member5.
		assertEquals("member5", text(ranks.getView(2, fourth, parent), R.id.tv_army_contribution_nickname));

		// An empty message list still yields one row of type 0, the placeholder.
		ChatListAdapter chats = new ChatListAdapter(activity, new ArrayList<ChatMessageRecord>(), null);
		assertEquals(1, chats.getCount());
		assertEquals(0, chats.getItemViewType(0));
		View placeholder = chats.getView(0, null, parent);
		List<ChatMessageRecord> messages = new ArrayList<ChatMessageRecord>();
		// The arguments are positional: the test relies on the third as the message text, the
		// eighth as the avatar URL (null here) and the tenth as the name.
		messages.add(new ChatMessageRecord(7, 8, "hello", 1, 0, 1500000000L, 8, null, 0, "Mia", 0, 7));
		messages.add(new ChatMessageRecord(9, 8, "hi", 1, 0, 1500000000L, 8, null, 0, "Lea", 0, 9));
		// Once messages exist, the placeholder is gone and each message is one row of type 1.
		chats.setMessages(messages);
		assertEquals(2, chats.getCount());
		assertEquals(1, chats.getItemViewType(0));
		assertEquals(1, chats.getItemViewType(1));
		View first = chats.getView(0, null, parent);
		// A row of another type must not reuse the placeholder view.
		assertTrue(first != placeholder);
		assertEquals("Mia", text(first, R.id.tv_chatmain_name));
		assertEquals("hello", text(first, R.id.tv_chatmain_message));
		assertEquals("Lea", text(chats.getView(1, first, parent), R.id.tv_chatmain_name));
	}

	/**
	 * A chat row's avatar, given as an image URL of the API server, is fetched through the app's
	 * ImageLoader and shown (rounded) on the row's ImageView.
	 */
	@Test
	public void chatRowShowsTheAvatarLoadedFromTheServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<ChatMessageRecord> messages = new ArrayList<ChatMessageRecord>();
		// The URL points at the ApiServer, so the image fetch shows up among its recorded
		// requests.
		String url = run.api.url() + "/x.png";
		messages.add(new ChatMessageRecord(7, 8, "hello", 1, 0, 1500000000L, 8, url, 0, "Mia", 0, 7));
		ChatListAdapter chats = new ChatListAdapter(activity, messages, null);
		View row = chats.getView(0, null, new ListView(activity));
		ImageView avatar = (ImageView) row.findViewById(R.id.iv_chatmain_avatar);
		// The result of until is not asserted; the checks below fail if the drawable never
		// arrived.
		run.until(10000, () -> avatar.getDrawable() != null);
		assertTrue(run.api.last("/x.png") != null);
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(32, bitmap.getWidth());
		assertEquals(32, bitmap.getHeight());
	}

	/**
	 * Names each room by title and index, so theme("five", 5) gives five0 to five4, and a row's
	 * rooms show which theme and slot they came from.
	 */
	private static RoomList theme(String title, int roomCount) {
		RoomList theme = new RoomList();
		theme.title = title;
		theme.rooms = new ArrayList<RoomItem>();
		for (int i = 0; i < roomCount; i++) {
			RoomItem room = new RoomItem();
			room.nickname = title + i;
			room.greeting = title + i;
			theme.rooms.add(room);
		}
		return theme;
	}

	/** The rooms a row shows: the visible cells that hold a room. */
	private static List<String> rooms(View view) {
		List<String> out = new ArrayList<String>();
		collectRooms(view, out);
		return out;
	}

	private static void collectRooms(View view, List<String> out) {
		// Hidden cells are skipped with their children, so a line reports only the rooms it
		// displays.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A cell counts as a room cell when its tag is a RoomItem, which binding puts there.
		if (view.getTag() instanceof RoomItem) {
			out.add(((RoomItem) view.getTag()).nickname);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectRooms(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Three rows in two sections (row 0, then rows 1 and 2), with two view types. */
	private static class Indexed extends ArrayAdapter<String> implements SectionIndexer {
		private final String[] sections;

		Indexed(String[] sections) {
			super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
					new ArrayList<String>(Arrays.asList("i0", "i1", "i2")));
			this.sections = sections;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// Section s starts at local row s: section 0 at row 0 and section 1 at row 1.
			return section;
		}

		@Override
		public int getSectionForPosition(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Row 0 is type 0 and the rest are type 1, so ConcatAdapter must map two types from
			// this one piece.
			return position == 0 ? 0 : 1;
		}
	}
}
