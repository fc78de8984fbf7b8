/*
 * Pins how Trie and PayloadTrie match: overlapping hits, case folding, skip characters, whole-word
 * checks and tokenizing. Each test builds a trie from a few words and compares the hits for one
 * text, rendered as start-end:keyword strings.
 */
package com.yh.sdk.gmb.words.trie;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The matching rules the word filter rests on. */
public class TrieTest {

  /**
   * End is inclusive: "she" in "ushers" covers indices 1 to 3, so it prints as 1-3:she.
   */
  private static List<String> emits(Trie trie, String text) {
    List<String> out = new ArrayList<>();
    for (Emit e : trie.parseText(text)) out.add(e.getStart() + "-" + e.getEnd() + ":" + e.getKeyword());
    return out;
  }

  private static Trie.TrieBuilder words(String... words) {
    return Trie.builder().addKeywords(Arrays.asList(words));
  }

  @Test
  public void overlapsAndIgnoreCase() {
    Trie trie = words("he", "she", "hers", "his").build();
    assertEquals(Arrays.asList("1-3:she", "2-3:he", "2-5:hers"), emits(trie, "ushers"));
    // Without ignoreCase the upper-case letters match nothing.
    assertEquals(Arrays.asList(), emits(trie, "uSHErs"));
    assertEquals(Arrays.asList("1-3:she", "2-3:he"), emits(words("he", "she").ignoreCase().build(), "uSHErs"));
  }

  @Test
  public void skipCharactersAreSteppedOver() {
    // options set after addKeywords still apply
    Trie trie = words("fuck", "a*b").ignoreCase().setSkip("*. ").build();
    assertEquals(Arrays.asList("0-6:fuck"), emits(trie, "F*u.c k"));
    // a.b matches the keyword a*b because a skip character in the text stands where the keyword
    // has *. The emit still names the keyword as it was added.
    assertEquals(Arrays.asList("1-4:fuck", "6-8:a*b"), emits(trie, "*fuck*a.b*"));
    // The hyphen is not a skip character, so it breaks the word.
    assertEquals(Arrays.asList(), emits(trie, "fu-ck"));
  }

  @Test
  public void wholeWordsOnly() {
    Trie plain = words("ass").onlyWholeWords().build();
    assertEquals(Arrays.asList(), emits(plain, "assassin"));
    assertEquals(Arrays.asList("3-5:ass"), emits(plain, "an ass!"));
    Trie spaced = words("ass").onlyWholeWords().setOnlyWholeWordsSeparator(" ").build();
    // With a space as the only separator, the ! counts as part of the word and the hit is dropped.
    assertEquals(Arrays.asList(), emits(spaced, "an ass!"));
    assertEquals(Arrays.asList("0-2:ass", "4-6:ass"), emits(spaced, "ass ass"));
    // neighbours are looked for past skip characters
    Trie skipping = words("ass").onlyWholeWords().setOnlyWholeWordsSeparator(" ").setSkip("*").build();
    // The * on each side is looked past, so the space before it and the end of the text bound the
    // word. The emit starts after the leading *.
    assertEquals(Arrays.asList("3-5:ass"), emits(skipping, "x *ass*"));
  }

  @Test
  public void tokenizeKeepsLeftmostLongestNonOverlapping() {
    PayloadTrie<String> trie = PayloadTrie.<String>builder().ignoreCase()
        .addKeywords(Arrays.asList(new Payload<>("ph", "f"), new Payload<>("pho", "fo"),
            new Payload<>("one", "1"), new Payload<>("@", "a")))
        .build();
    List<String> out = new ArrayList<>();
    for (PayloadToken<String> t : trie.tokenize("PHone @x")) {
      out.add(t.isMatch() ? t.getFragment() + "=" + t.getEmit().getPayload() + "@" + t.getEmit().getStart()
          : t.getFragment());
    }
    // At index 0, pho beats ph. The keyword one loses its o to pho, which leaves "ne " as a plain
    // fragment in the text's own case.
    assertEquals(Arrays.asList("PHo=fo@0", "ne ", "@=a@6", "x"), out);
  }
}
