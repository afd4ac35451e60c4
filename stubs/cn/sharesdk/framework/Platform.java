package cn.sharesdk.framework;

/**
 * Stand-in for a ShareSDK platform (MobTech's SDK can't be had): a named place to share to, and
 * what is shared there.
 */
public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private String imagePath;

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
