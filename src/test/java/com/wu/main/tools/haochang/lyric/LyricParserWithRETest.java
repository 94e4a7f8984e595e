/*
 * Writes lyric text to a temporary file and runs the parser on that file path. A sentence line
 * with bracketed timing becomes its words joined into one line plus "\n", and tag lines such as
 * offset and halfSong add nothing. A file that also holds the old karaoke.add form, and a path
 * with no file, both give null.
 */
package com.wu.main.tools.haochang.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LyricParserWithRETest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String parse(String content) throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return LyricParserWithRE.parseLyricFileToNewData(file.getPath());
    }

    @Test
    public void sentencesBecomeOneTextLineEach() throws Exception {
        assertEquals("你好\nHello\n", parse("\ufeff[offset:100]\n[1000,2000]{red}<0,200>你<200,300>好;\n"
                + "[halfSong:5]\n[3000,1000]{red}<0,500>Hel<500,500>lo;\n"));
        // A file with tags only gives an empty string, not null.
        assertEquals("", parse("[offset:100]\n"));
    }

    @Test
    public void oldKaraokeFormatAndMissingFileGiveNull() throws Exception {
        assertNull(parse("[1000,2000]{red}<0,200>你;\nkaraoke.add('00:01.000', '00:02.000', '你', '1000');\n"));
        assertNull(LyricParserWithRE.parseLyricFileToNewData(new File(dir.getRoot(), "none.lrc").getPath()));
    }
}
