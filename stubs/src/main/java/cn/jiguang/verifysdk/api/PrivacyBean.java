// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): an agreement shown on its login page.
package cn.jiguang.verifysdk.api;

public class PrivacyBean {
    private final String name;
    private final String url;
    private final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }

    public String getName() { return name; }

    public String getUrl() { return url; }

    public String getSeparator() { return separator; }
}
