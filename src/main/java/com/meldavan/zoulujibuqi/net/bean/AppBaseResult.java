/*
 * App base payload: result holds a versionInfoVo object whose fields Gson fills by name.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class AppBaseResult extends BaseResult<AppBaseResult.Result> {

    public static class Result {
        /**
         * Null when the answer has no versionInfoVo key, so callers must check it before reading
         * version fields.
         */
        private VersionInfoVo versionInfoVo;

        public VersionInfoVo getVersionInfoVo() {
            return versionInfoVo;
        }
    }

    public static class VersionInfoVo {
        private String version;
        /**
         * A missing forceUp key parses as false.
         */
        private boolean forceUp;
        private String title;
        private String content;
        private String linkUrl;

        public String getVersion() {
            return version;
        }

        public boolean getForceUp() {
            return forceUp;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
