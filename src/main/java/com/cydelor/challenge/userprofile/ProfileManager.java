package com.cydelor.challenge.userprofile;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UserInfo;

/** What the signed-in user's profile still lacks, as of the last refresh. */
public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    private UserInfo user = new UserInfo();

    public static ProfileManager getInstance() {
        return instance;
    }

    public void refresh() {
        UserInfo current = UserManager.getInstance().getUserInfo();
        user = current != null ? current : new UserInfo();
    }

    public boolean hasGender() {
        return user.gender == 1 || user.gender == 2;
    }

    public boolean hasBirthday() {
        return user.birthTime != Long.MIN_VALUE;
    }

    /** The name is asked on the full profile page. */
    public boolean needFullProfile() {
        return StringUtils.isEmpty(user.userName);
    }

    public boolean hasFullProfile() {
        return !user.isNeedEdit();
    }
}
