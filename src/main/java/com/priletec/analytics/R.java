package com.priletec.analytics;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 0x7f08022b;
        public static final int thinking_analytics_tag_view_id = 0x7f08022c;
        public static final int thinking_analytics_tag_view_ignored = 0x7f08022d;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 0x7f08022e;
        public static final int thinking_analytics_tag_view_properties = 0x7f08022f;
        public static final int thinking_analytics_tag_view_value = 0x7f080230;
        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f001b;
        private string() {
        }
    }

    /**
     * xml文件
     */
    public static final class xml {
        public static final int appsflyer_backup_rules = 0x7f120000;
        private xml() {
        }
    }
}
