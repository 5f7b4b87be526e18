/*
 * Exercises the comment screens for the signed-in demo user. CommentMoreActivity lists every
 * comment on one item, with paging, sending, liking, replying and deleting. CommentOtherActivity
 * shows one comment with its replies, and CommentTool's send step is also tested on its own.
 * Comments are seeded through CommentPostAPI and read back through CommentListAPI, each waited on
 * until its callback fires. Screen state comes from the activity's private infos list with tag
 * rows skipped, and rows are found by laying the list out tall and matching their text.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.apis.CommentListAPI;
import com.dralaro.apis.CommentPostAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.values.CommentBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** C2 all comments, C3 one comment with its replies, C5 sending (CommentTool). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private StandIn standIn;
    /**
     * The sign-in token that every seeding call sends.
     */
    private String token;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        token = StandIn.signIn("demo@example.com", "demo123").getToken();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private void post(String type, int rid, String text) {
        // -2 marks no answer yet; any code the callback delivers ends the wait.
        final int[] code = {-2};
        new CommentPostAPI(token, type, rid, text, c -> code[0] = c).request();
        waitFor(() -> code[0] != -2);
    }

    private static List<CommentBean> shown(Object screen) {
        List<CommentBean> real = new ArrayList<>();
        for (CommentBean c : ReflectionHelpers.<List<CommentBean>>getField(screen, "infos")) {
            // Tag rows are loading rows, not comments, so they are left out.
            if (!c.isTag()) {
                real.add(c);
            }
        }
        return real;
    }

    /** Lays the list out tall enough to show every row, as scrolling through it would. */
    private static void showAll(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    /** The row of the list that shows this comment text, once the pages the list asked for are in. */
    private static View row(ListView list, String text) {
        // Lays out, lets the pages the layout asked for arrive, then lays out again so the new
        // rows exist as children.
        showAll(list);
        StandIn.settle();
        showAll(list);
        for (int j = 0; j < list.getChildCount(); j++) {
            TextView comment = list.getChildAt(j).findViewById(R.id.tv_comment);
            // Exact match, so "note 1" cannot pick up "note 11".
            if (comment != null && text.contentEquals(comment.getText())) {
                return list.getChildAt(j);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void allCommentsPageSendLikeReplyAndDelete() {
        // Eleven comments on post 9 is one more than a page of ten.
        for (int i = 1; i <= 11; i++) {
            post("post", 9, "note " + i);
        }
        Intent intent = new Intent().putExtra("type", "post").putExtra("rid", 9);
        CommentMoreActivity more = Robolectric.buildActivity(CommentMoreActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> shown(more).size() == 10));
        // Newest first, so the last post leads the first page.
        assertEquals("note 11", shown(more).get(0).getContent());

        // scrolling to the end loads the last one and stops there
        ListView list = view(more, R.id.lv_commentmore);
        showAll(list);
        assertTrue(waitFor(() -> shown(more).size() == 11));
        // Once the eleventh arrives the field fAdd must be false, so no further page is requested.
        assertFalse((boolean) ReflectionHelpers.getField(more, "fAdd"));

        EditText field = view(more, R.id.ed_comment);
        // A send with an empty field only shows the empty-content toast.
        view(more, R.id.bn_faSong).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        field.setText("Great sunset");
        view(more, R.id.bn_faSong).performClick();
        assertTrue(waitFor(() -> "Great sunset".equals(shown(more).get(0).getContent())));
        // A successful send puts the comment on top and clears the field.
        assertEquals("", field.getText().toString());

        row(list, "Great sunset").findViewById(R.id.iv_saygood).performClick();
        assertTrue(waitFor(() -> shown(more).get(0).getSaygood() == 1));
        // The row is looked up again because the list is rebuilt; a second tap on the same row
        // withdraws the like.
        row(list, "Great sunset").findViewById(R.id.iv_saygood).performClick();
        assertTrue(waitFor(() -> shown(more).get(0).getSaygood() == 0));

        // a reply to one comment; the screen goes on listing the post's comments
        row(list, "note 5").findViewById(R.id.tv_comment).performClick();
        field.setText("Same here");
        view(more, R.id.bn_faSong).performClick();
        // The screen keeps listing the post: the newest top-level comment is still first, and note
        // 5 now counts one reply.
        assertTrue(waitFor(() -> shown(more).size() >= 10 && shown(more).get(0).getContent().equals("Great sunset")
                && commentNum(more, "note 5") == 1));
        // the reply box only under a comment that has replies
        assertEquals(View.VISIBLE, row(list, "note 5").findViewById(R.id.ll_otherComment).getVisibility());
        assertEquals(View.GONE, row(list, "note 4").findViewById(R.id.ll_otherComment).getVisibility());

        row(list, "Great sunset").findViewById(R.id.tv_del).performClick();
        // Deleting the top comment brings note 11 back to the top.
        assertTrue(waitFor(() -> "note 11".equals(shown(more).get(0).getContent())));
    }

    /**
     * Returns -1 when no shown comment has this text.
     */
    private static int commentNum(Object screen, String text) {
        for (CommentBean c : shown(screen)) {
            if (c.getContent().equals(text)) {
                return c.getCommentNum();
            }
        }
        return -1;
    }

    private CommentBean seedComment(String type, int rid) {
        final List<List<CommentBean>> got = new ArrayList<>();
        new CommentListAPI(token, type, rid, 1, 10, (result, total) -> got.add(result)).request();
        waitFor(() -> !got.isEmpty());
        // Last comment of the first page of ten; an empty page fails with an index error.
        return got.get(0).get(got.get(0).size() - 1);
    }

    @Test
    public void oneCommentShowsItsRepliesTakesALikeAndANewReply() {
        CommentBean first = seedComment("app", 1);
        CommentOtherActivity other = Robolectric.buildActivity(CommentOtherActivity.class,
                new Intent().putExtra("commentBean", first)).setup().get();
        assertEquals(first.getContent(), ((TextView) view(other, R.id.tv_comment)).getText().toString());
        // The seeded comment's two replies.
        assertTrue(waitFor(() -> shown(other).size() == 2));

        // Expected like count: the seeded count plus one.
        String liked = String.valueOf(first.getSaygood() + 1);
        view(other, R.id.iv_saygood).performClick();
        assertTrue(waitFor(() -> ((TextView) view(other, R.id.tv_saygood)).getText().toString().equals(liked)));

        // a comment with no reply yet: the first reply shows
        CommentBean lonely = seedComment("unit", 1);
        CommentOtherActivity empty = Robolectric.buildActivity(CommentOtherActivity.class,
                new Intent().putExtra("commentBean", lonely)).setup().get();
        ((EditText) view(empty, R.id.ed_comment)).setText("Which month?");
        view(empty, R.id.bn_faSong).performClick();
        // The first reply of a comment with none becomes the only entry.
        assertTrue(waitFor(() -> shown(empty).size() == 1 && shown(empty).get(0).getContent().equals("Which month?")));
    }

    @Test
    public void aFailedNextPageOfRepliesDropsTheLoadingRow() {
        CommentBean first = seedComment("app", 1); // two replies, and nine more
        for (int i = 1; i <= 9; i++) {
            // Eleven replies in all, one past the first page of ten.
            post("comment", first.getId(), "reply " + i);
        }
        CommentOtherActivity other = Robolectric.buildActivity(CommentOtherActivity.class,
                new Intent().putExtra("commentBean", first)).setup().get();
        assertTrue(waitFor(() -> shown(other).size() == 10));
        standIn.server.stop(); // no network for the next page
        showAll(view(other, R.id.lv_commentmore));
        StandIn.settle();
        // Reads infos without filtering: after the failed page it holds just the ten replies, with
        // no tag row.
        assertEquals(10, ReflectionHelpers.<List<CommentBean>>getField(other, "infos").size());
    }

    @Test
    public void commentToolPostsNonEmptyTextAndClearsTheField() {
        CommentMoreActivity host = Robolectric.buildActivity(CommentMoreActivity.class,
                new Intent().putExtra("type", "unit").putExtra("rid", 2)).setup().get();
        final int[] ok = {0};
        // The callback counts successful sends.
        CommentTool tool = new CommentTool(host, () -> ok[0]++);
        EditText field = new EditText(host);
        // Whitespace alone counts as empty text.
        field.setText("   ");
        tool.faSong(field, StandIn.cachedUser(), "unit", 2);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        field.setText("Quiet and clean");
        tool.faSong(field, StandIn.cachedUser(), "unit", 2);
        assertTrue(waitFor(() -> ok[0] == 1));
        assertEquals("", field.getText().toString());
        // Read back from the server through the list API, so it checks the stored comment, not the
        // screen.
        assertEquals("Quiet and clean", seedComment("unit", 2).getContent());
    }
}
