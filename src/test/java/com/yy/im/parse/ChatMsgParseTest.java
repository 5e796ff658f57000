/*
 * Checks how ImMsgParseDispatcher turns received user chat messages into ImMessageDBBean rows,
 * through ParseTestBase's msg() and parse(). Each test parses one well-formed body for an inner
 * type and asserts the fields it fills. It then parses one mismatched or malformed body to show
 * the fallback: an empty content, a null content, or message type 0. The tests share only the
 * rising sequence number that msg() hands out.
 */
package com.yy.im.parse;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.voice.base.offlinevoice.VoiceChatInfo;

import org.junit.Test;

import ikxd.msg.MsgInnerType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat content a user sends: text, picture, voice, big emoji and share cards. */
public class ChatMsgParseTest extends ParseTestBase {

    @Test
    public void textKeepsItsSeqSourceAndTtlAndABodyWithoutTxtIsEmpty() {
        // The payload here is a JSON string nested inside the body, so it is escaped twice; its
        // group value 2 comes back as the new-guide strategy type.
        MsgData data = msg(MsgInnerType.kMsgInnerTxt.getValue(),
                "{\"txt\":{\"txt\":\"hi\"},\"source\":3,\"ttl\":60,\"payload\":\"{\\\"group\\\":2}\"}");
        data.setUuid("u-1");
        ImMessageDBBean row = parse(data);
        assertEquals("hi", row.getContent());
        assertEquals(1, row.getContentType());
        // msgId is the sequence string msg() generated, read back as a long, and uid is the sender
        // msg() sets.
        assertEquals(Long.parseLong(data.getSeq()), row.getMsgId());
        assertEquals(PEER, row.getUid());
        assertEquals(3, row.getSource());
        assertEquals(60, row.getTtl());
        assertEquals(2, row.getNewGuideStrategyType());
        assertEquals("u-1", row.getUuid());

        // A text-type body holding only pic still yields a row, with empty content rather than
        // null.
        assertEquals("", parse(msg(MsgInnerType.kMsgInnerTxt.getValue(), "{\"pic\":{}}")).getContent());
    }

    @Test
    public void pictureKeepsItsSizeAndEmojiKindAndANonObjectPicIsEmpty() {
        // Here payload is an object, not a string. image_size "30:40" is read as two sizes, so
        // index 1 is 40, and tinyGif lands in reserve5.
        ImMessageDBBean pic = parse(msg(MsgInnerType.kMsgInnerPic.getValue(),
                "{\"pic\":{\"url\":\"http://i/1.jpg\",\"emoji_type\":2},\"payload\":{\"image_size\":\"30:40\",\"tinyGif\":\"g\"}}"));
        assertEquals("http://i/1.jpg", pic.getContent());
        assertEquals(2, pic.getContentType());
        assertEquals(2, pic.getEmojiType());
        assertEquals(40, pic.getImageSize()[1]);
        assertEquals("g", pic.getReserve5());
        // A pic that is a string rather than an object leaves content null, unlike the empty text
        // above.
        assertNull(parse(msg(MsgInnerType.kMsgInnerPic.getValue(), "{\"pic\":\"x\",\"payload\":{}}")).getContent());
    }

    @Test
    public void voiceKeepsItsDurationAndABodyWithoutVoiceHasNoType() {
        // The duration 15 is kept twice: as the string "15" in reserve1 and inside the
        // VoiceChatInfo ext object.
        ImMessageDBBean voice = parse(msg(MsgInnerType.kMsgInnerVoice.getValue(),
                "{\"voice\":{\"url\":\"http://v/1.aac\",\"duration\":15}}"));
        assertEquals(41, voice.getMsgType());
        assertEquals(14, voice.getContentType());
        assertEquals("15", voice.getReserve1());
        assertEquals(15, ((VoiceChatInfo) voice.getExtObj()).getDuration());
        // A voice-type body without a voice object still yields a row, but with message type 0.
        assertEquals(0, parse(msg(MsgInnerType.kMsgInnerVoice.getValue(), "{\"txt\":{}}")).getMsgType());
    }

    @Test
    public void bigEmojiKeepsItsIdAndBadJsonHasNoType() {
        ImMessageDBBean emoji = parse(msg(MsgInnerType.kMsgInnerBigEmoji.getValue(), "{\"bigemoji\":{\"id\":\"e7\"}}"));
        assertEquals("e7", emoji.getContent());
        assertEquals(43, emoji.getMsgType());
        assertEquals(15, emoji.getContentType());
        // A body that is not JSON also yields a row with message type 0 instead of failing the
        // parse.
        assertEquals(0, parse(msg(MsgInnerType.kMsgInnerBigEmoji.getValue(), "not json")).getMsgType());
    }

    @Test
    public void shareCardsBigAndSmallAndOneWithoutShare() {
        // Share fields map as follows: content stays content, id goes to gameId, title to
        // reserve1, subtitle to reserve2, reverse to serial, source to fromType, and is_circle to
        // sameCity. set_id comes from payload.
        ImMessageDBBean big = parse(msg(MsgInnerType.kMsgInnerShareBigCard.getValue(),
                "{\"share\":{\"id\":\"g1\",\"title\":\"T\",\"subtitle\":\"S\",\"content\":\"C\",\"is_circle\":true,"
                        + "\"reverse\":\"s9\",\"source\":4},\"payload\":{\"set_id\":\"set1\"}}"));
        assertEquals(65, big.getMsgType());
        assertEquals("C", big.getContent());
        assertEquals("g1", big.getGameId());
        assertEquals("T", big.getReserve1());
        assertEquals("S", big.getReserve2());
        assertEquals("s9", big.getSerial());
        assertEquals("set1", big.getSetId());
        assertEquals(4, big.getFromType());
        assertTrue(big.isSameCity());

        // In the small card, button_txt goes to reserve2 and type goes to reserve3.
        ImMessageDBBean small = parse(msg(MsgInnerType.kMsginnerShareSmallCard.getValue(),
                "{\"share\":{\"title\":\"T\",\"button_txt\":\"Go\",\"type\":\"city\",\"button\":true}}"));
        assertEquals(53, small.getMsgType());
        assertEquals("Go", small.getReserve2());
        assertEquals("city", small.getReserve3());

        // Without a share object the type is 0, yet setId is still read from payload, so payload
        // is parsed apart from share.
        ImMessageDBBean none = parse(msg(MsgInnerType.kMsgInnerShareBigCard.getValue(), "{\"payload\":{\"set_id\":\"set2\"}}"));
        assertEquals(0, none.getMsgType());
        assertEquals("set2", none.getSetId());
    }
}
