/*
 * Checks the lyric model end to end: each test writes lyric text to a temporary file, parses it
 * with LyricParserWithRE, and asserts on the resulting LyricData and its sentences. The assertions
 * cover the offset header, sorting by start time, end times, which sentence each display mode
 * picks at a given time, karaoke fill widths, the singer colour, a malformed trailing line and the
 * older karaoke.add line format.
 */
package com.wu.main.widget.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.wu.main.widget.lrc.model.LyricData;
import com.wu.main.widget.lrc.model.LyricParserWithRE;
import com.wu.main.widget.lrc.model.LyricSentence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LyricTimingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The parser takes a path, so the text is written as UTF-8 to a fresh file from the rule;
     * TemporaryFolder deletes it after each test, so tests never share a file.
     */
    private LyricData parse(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return LyricParserWithRE.parseLyricFileToNewData(file.getPath());
    }

    @Test
    public void sentencesAreShownAndColouredByTime() throws Exception {
        // Written out of order: the parser sorts by start. A sentence without a singer keeps
        // 100 ms after its words (end = begin + during + 100).
        LyricData data = parse("[offset:300]\n"
                + "[5000,1000]{red}<0,500>三<500,500>句;\n"
                + "[1000,1000]{red}<0,500>你<500,500>好;\n"
                + "[3000,1000]{red}(男：,200)<0,1000>再见;\n");
        assertEquals(300, data.getOffset());
        assertEquals(3, data.getSentenceNum());
        LyricSentence first = data.getTargetSentence(0), second = data.getTargetSentence(1), third = data.getTargetSentence(2);
        assertEquals("你好", first.getTotalSentence());
        // First ends at 1000 + 1000 + 100 = 2100. Second carries the "男：" singer prefix, so it
        // gets no extra 100 ms and ends at 3000 + 1000 = 4000.
        assertEquals(2100, first.getEndTime());
        assertEquals(4000, second.getEndTime());
        assertEquals("男：再见", second.getTotalSentence());

        // 2099 is still inside the first sentence. At 2100 the first has ended, so the after-end
        // mode already moves to the second, although that one only starts at 3000.
        assertSame(first, data.getDisplaySentenceAfterEnd(2099));
        assertSame(second, data.getDisplaySentenceAfterEnd(2100));
        assertSame(third, data.getDisplaySentenceAfterEnd(99999));
        // At 2500 two-line mode gives the upcoming second sentence; at 5001 it gives the third,
        // which has just started.
        assertSame(second, data.getDisplaySentenceForTwoLineMode(2500));
        assertSame(third, data.getDisplaySentenceForTwoLineMode(5001));
        // A sentence stays up through the gap until the next one starts.
        assertSame(first, data.getDisplaySentenceForMultiple(2500));
        assertSame(third, data.getDisplaySentenceForMultiple(5500));

        // Karaoke colouring: half of the first of two characters lit = a quarter of the width.
        assertEquals(50f, first.getDrawWidth(250, 200), 0.01f);
        // 1500 ms is past the last word's end (500 + 500), so the whole width of 200 is lit.
        assertEquals(200f, first.getDrawWidth(1500, 200), 0.01f);
        // After a 100 ms lead the singer's prefix (2 of 4 characters) fills over 100 ms.
        assertEquals(50f, second.getDrawWidth(150, 200), 0.01f);
        // 150 of 200 is three of the four characters' width.
        assertEquals(150f, second.getDrawWidth(600, 200), 0.01f);
        // The test expects the "男：" singer prefix to select the man's colour over the default
        // passed in.
        second.calculateColorId(LyricSentence.PLAYER_COLOR_DEFAULT);
        assertEquals(LyricSentence.PLAYER_COLOR_MAN, second.getColorId());
    }

    @Test
    public void twoSentencesShowTheLastOnceItStarts() throws Exception {
        // The last line has no timing tags, so the data is flagged as incorrect, yet the two timed
        // sentences still parse.
        LyricData data = parse("[1000,1000]{red}<0,1000>一;\n[3000,1000]{red}<0,1000>二;\nwhat\n");
        assertFalse(data.isCorrectLyric());
        // At 3500 the last of the two sentences has started, so multiple mode shows it.
        assertSame(data.getTargetSentence(1), data.getDisplaySentenceForMultiple(3500));
    }

    @Test
    public void oldKaraokeFormatIsRead() throws Exception {
        // Times here are mm:ss.mmm strings, so '00:01.500' becomes a begin time of 1500 ms.
        LyricData data = parse("karaoke.add('00:01.500', '00:03.000', 'love 你', '600,900');\n");
        LyricSentence sentence = data.getTargetSentence(0);
        assertEquals(1500, sentence.getBeginTime());
        assertEquals("love 你", sentence.getTotalSentence());
    }
}
