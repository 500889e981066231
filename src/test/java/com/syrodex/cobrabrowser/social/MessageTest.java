/*
 * Exercises private messages between members: sending from a room, the room list the other member
 * sees, paging older messages, reload broadcasts, and leaving and reporting rooms. A room is
 * opened with a MessageRoomData extra naming the other member by mins and id; send fills the text
 * box, presses send and settles so the server's reply is handled before any check. Some tests feed
 * many messages through CobraHttpManager.messageSendApp directly, settling after each, instead of
 * going through the screen. Each check on the other side is preceded by an as call for that
 * member, and lists are mostly read from freshly started activities so they reflect the server.
 */
package com.syrodex.cobrabrowser.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MessageActivity;
import com.syrodex.cobrabrowser.activity.MessageRoomActivity;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.model.MessageData;
import com.syrodex.cobrabrowser.model.MessageRoomData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cobraserver.Member;

public class MessageTest extends SocialTestBase {

    private MessageActivity room(Member with) {
        // The room screen reads its partner from the data extra: mins as a string, then id.
        return start(MessageActivity.class, new Intent().putExtra("data", new MessageRoomData(String.valueOf(with.mins), with.id)));
    }

    private void send(MessageActivity room, String text) {
        ((EditText) room.findViewById(R.id.message_et)).setText(text);
        room.findViewById(R.id.message_send_ib).performClick();
        // settle lets the send reply arrive before checks read the list or the input box.
        settle();
    }

    private static MessageData message(ListView list, int position) {
        return (MessageData) list.getAdapter().getItem(position);
    }

    private ListView rooms() {
        return start(MessageRoomActivity.class, null).findViewById(R.id.message_room_lv);
    }

    @Test
    public void aMessageSentByOneMemberIsReadByTheOther() {
        Member bora = as("device-b", "bora");
        as("device-a", "alex");
        MessageActivity mine = room(bora);
        send(mine, "안녕하세요");
        ListView list = mine.findViewById(R.id.message_lv);
        // A sent message clears the input and appears at once as mine, marked who me.
        assertEquals("", ((EditText) mine.findViewById(R.id.message_et)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("안녕하세요", message(list, 0).getMessage());
        assertEquals("me", message(list, 0).getWho());

        as("device-b", "bora");
        ListView rooms = rooms();
        // Bora's room list has one room, named for alex, with his message as its latest text.
        assertEquals(1, rooms.getAdapter().getCount());
        MessageRoomData data = (MessageRoomData) rooms.getAdapter().getItem(0);
        assertEquals("alex", data.getId());
        assertEquals("안녕하세요", data.getMessage());
        row(rooms, 0).performClick();
        // The row click starts the room screen; its intent is taken from the room list activity
        // and started by hand.
        Intent open = shadowOf((MessageRoomActivity) rooms.getContext()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

        MessageActivity theirs = start(MessageActivity.class, open);
        list = theirs.findViewById(R.id.message_lv);
        assertEquals(1, list.getAdapter().getCount());
        // Seen by bora, the same message is marked you and carries alex as its profile id.
        assertEquals("you", message(list, 0).getWho());
        assertEquals("alex", message(list, 0).getProfileId());
        assertEquals("안녕하세요", message(list, 0).getMessage());

        // 길게 눌러 복사
        row(list, 0).findViewById(R.id.message_tv).performLongClick();
        // The long press opens a dialog whose ok copies the message text to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) theirs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("안녕하세요", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anEmptyMessageIsRefused() {
        Member bora = as("device-b", "bora");
        as("device-a", "alex");
        MessageActivity mine = room(bora);
        send(mine, "");
        // An empty text is stopped before sending: a toast explains and the send button stays
        // enabled.
        assertEquals(mine.getString(R.string.validation_introduce), ShadowToast.getTextOfLatestToast());
        assertTrue(mine.findViewById(R.id.message_send_ib).isEnabled());

        as("device-b", "bora");
        // Nothing reached the server, so bora has no rooms and the room list gets no adapter.
        assertNull(rooms().getAdapter());
    }

    @Test
    public void aMessageTheServerRefusesLeavesSendingOpen() {
        as("device-a", "alex");
        // 999 and ghost name no member, so the server refuses the message.
        MessageActivity room = start(MessageActivity.class, new Intent().putExtra("data", new MessageRoomData("999", "ghost")));
        send(room, "안녕하세요");
        // After a refusal the button stays enabled and the text stays in the box, unlike a
        // successful send, which clears it.
        assertTrue(room.findViewById(R.id.message_send_ib).isEnabled());
        assertEquals("안녕하세요", ((EditText) room.findViewById(R.id.message_et)).getText().toString());
    }

    @Test
    public void olderMessagesPageInOnScrollingUp() {
        Member bora = as("device-b", "bora");
        as("device-a", "alex");
        MessageActivity mine = room(bora);
        // Thirty-one messages are one more than a first load of thirty.
        for (int i = 1; i <= 31; i++) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mssg", "쪽지 " + i));
            params.add(new BasicNameValuePair("mins", String.valueOf(bora.mins)));
            new CobraHttpManager(mine).messageSendApp(params, result -> { });
            settle();
        }

        // A fresh room loads the newest thirty, 2 to 31, oldest at the top, leaving message 1 for
        // the next page.
        ListView list = room(bora).findViewById(R.id.message_lv);
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("쪽지 2", message(list, 0).getMessage());
        // Selecting the top row loads the older page, which is put before the others: 1 at
        // position 0 and 31 at 30.
        list.setSelection(0);
        settle();
        assertEquals(31, list.getAdapter().getCount());
        assertEquals("쪽지 1", message(list, 0).getMessage());
        assertEquals("쪽지 31", message(list, 30).getMessage());
    }

    @Test
    public void reloadsReachTheScreensLeftAndShownAgain() {
        Member bora = as("device-b", "bora");
        Member carol = as("device-c", "carol");
        Member alex = as("device-a", "alex");
        // Both screens are built by hand and taken through pause, stop and restart, so the reload
        // below reaches activities that were hidden and shown again.
        ActivityController<MessageActivity> room = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                        .putExtra("data", new MessageRoomData(String.valueOf(bora.mins), bora.id))).setup();
        ActivityController<MessageRoomActivity> rooms = Robolectric.buildActivity(MessageRoomActivity.class).setup();
        settle();
        room.pause().stop().restart().start().resume();
        rooms.pause().stop().restart().start().resume();
        for (Member from : new Member[]{bora, carol}) {
            // from.id.charAt(0) rebuilds the device names used above, device-b and device-c, so
            // each message comes from its own sender.
            as("device-" + from.id.charAt(0), from.id);
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mssg", from.id + "입니다"));
            params.add(new BasicNameValuePair("mins", String.valueOf(alex.mins)));
            // Both messages go to alex, so he ends up with two rooms, one per sender.
            new CobraHttpManager(room.get()).messageSendApp(params, result -> { });
            settle();
        }
        // Back as alex before the broadcast, since both screens show his rooms.
        as("device-a", "alex");

        // the reload names carol's room: bora's room shows only its own new message
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.syrodex.cobrabrowser.SEND_BROAD_CAST")
                .putExtra("act", "message_reload").putExtra("mins", String.valueOf(carol.mins)));
        settle();
        ListView list = room.get().findViewById(R.id.message_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bora입니다", message(list, 0).getMessage());
        // The room list counts two rooms, one each for bora and carol.
        assertEquals(2, ((ListView) rooms.get().findViewById(R.id.message_room_lv)).getAdapter().getCount());
    }

    @Test
    public void leavingARoomRemovesIt() {
        Member bora = as("device-b", "bora");
        as("device-a", "alex");
        send(room(bora), "나가도 돼요");

        as("device-b", "bora");
        ListView rooms = rooms();
        assertEquals(1, rooms.getAdapter().getCount());
        // The room's menu button opens a list dialog; choosing out leaves the room.
        row(rooms, 0).findViewById(R.id.message_room_list_etc_ib).performClick();
        choose(R.id.custom_list_dialog_ll, rooms.getContext().getString(R.string.out));
        // The row goes at once, and a fresh room list finds no rooms on the server, so it gets no
        // adapter.
        assertEquals(0, rooms.getAdapter().getCount());
        assertNull(rooms().getAdapter());
    }

    @Test
    public void reportingARoom() {
        Member bora = as("device-b", "bora");
        Member alex = as("device-a", "alex");
        MessageActivity mine = room(bora);
        send(mine, "광고");

        // The room menu offers report, which opens the abuse dialog with its reason radios.
        mine.findViewById(R.id.message_etc_ib).performClick();
        choose(R.id.custom_list_dialog_ll, mine.getString(R.string.report));
        Dialog abuse = ShadowDialog.getLatestDialog();
        // radio_2 is the second reason, abuse_array[1].
        abuse.findViewById(R.id.radio_2).performClick();
        abuse.findViewById(R.id.abuse_dialog_ok_btn).performClick();
        settle();
        assertEquals(mine.getString(R.string.success_report), ShadowToast.getTextOfLatestToast());
        String why = mine.getResources().getStringArray(R.array.abuse_array)[1];
        // The server log must hold the report from alex's mins to bora's with the chosen reason;
        // the log's text serves as the failure message.
        assertTrue(server.log.toString(), server.log.contains("abuse message " + alex.mins + " -> " + bora.mins + ": " + why));
    }
}
