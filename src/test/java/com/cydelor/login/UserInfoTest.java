/*
 * Unit tests of UserInfo's head image list, clone and isNeedEdit. The first test checks that a URL
 * resolves to its local original only while that file exists, and that removing an entry shifts
 * the list. The second checks that a clone is independent, and that an edit is needed whenever the
 * photo, gender or name is missing or unacceptable.
 */
package com.cydelor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void headImagesResolveToTheirLocalOriginalWhileItExists() throws Exception {
        // A real temp file is needed because the local path is used only while the file exists.
        File original = File.createTempFile("head", ".jpg");
        UserInfo user = new UserInfo();
        // An empty string adds nothing.
        user.addHeadImage("");
        assertTrue(user.getHeadImageList().isEmpty());
        user.addHeadImage(original.getPath());
        user.addHeadImage("https://example.com/b.jpg");
        // Position 0 now holds the URL, and the URL resolves to the local path for as long as that
        // file exists.
        user.resetHeadImage("https://example.com/a.jpg", original.getPath());
        assertEquals("https://example.com/a.jpg", user.getHeadImageList().get(0));
        assertEquals(original.getPath(), user.getHeadImageUrl(0));
        assertTrue(original.delete());
        // Once the file is deleted, the URL itself is returned.
        assertEquals("https://example.com/a.jpg", user.getHeadImageUrl(0));
        user.removeHeadImage(0);
        assertTrue(user.headImageMap.isEmpty());
        assertEquals("https://example.com/b.jpg", user.getHeadImageUrl(0));
        // An index past the end of the list gives null.
        assertEquals(null, user.getHeadImageUrl(1));
    }

    @Test
    public void cloneIsADeepCopyAndIsNeedEditAsksForPhotoGenderAndName() {
        UserInfo user = new UserInfo();
        user.uid = "7";
        user.userName = "Ann";
        user.gender = 2;
        user.thirdPartType = 2;
        user.isNewUser = true;
        user.addHeadImage("https://example.com/a.jpg");
        // Photo, gender 2 and a name are present, so no edit is needed.
        assertFalse(user.isNeedEdit());

        UserInfo copy = user.clone();
        copy.addHeadImage("https://example.com/b.jpg");
        // Adding to the copy leaves the original's list at one entry, so the list is not shared.
        assertEquals(1, user.getHeadImageList().size());
        assertEquals(2, copy.thirdPartType);
        assertTrue(copy.isNewUser);
        assertEquals("Ann", copy.userName);

        copy.gender = 3;
        // Gender 3, an empty name or a fresh object each make an edit needed.
        assertTrue(copy.isNeedEdit());
        UserInfo noName = user.clone();
        noName.userName = "";
        assertTrue(noName.isNeedEdit());
        assertTrue(new UserInfo().isNeedEdit());
    }
}
