package com.obterex.sdk.account;

/**
 * The kinds of account a player signs in with, each with the passport method that signs in with
 * it and, for social accounts, the social helper and platform prefix it goes through.
 */
public enum ObterexAccountType {
  /**
   * Only social types carry a social type and platform; the others hold null for both.
   */
  Express(Group.Express, "express_signin", null, null),
  Email(Group.Email, "signin", null, null),
  Facebook(Group.Social, "social_signin", "facebook", "fb"),
  VK(Group.Social, "social_signin", "vk", "vk"),
  GooglePlus(Group.Social, "social_signin", "googleplus", "gp");

  public enum Group {
    Express,
    Email,
    Social
  }

  private final Group group;
  private final String api;
  private final String socialType;
  private final String socialPlatform;

  ObterexAccountType(Group group, String api, String socialType, String socialPlatform) {
    this.group = group;
    this.api = api;
    this.socialType = socialType;
    this.socialPlatform = socialPlatform;
  }

  public Group getGroup() {
    return group;
  }

  public String getApi() {
    return api;
  }

  public String getSocialType() {
    return socialType;
  }

  public String getSocialPlatform() {
    return socialPlatform;
  }

  /**
   * The type whose lower-case name is given, or null for a name it does not know.
   */
  public static ObterexAccountType fromString(String name) {
    for (ObterexAccountType type : values()) {
      // Only an exact lower-case name matches: "googleplus" gives GooglePlus, while "GooglePlus"
      // or null gives null.
      if (type.name().toLowerCase().equals(name)) {
        return type;
      }
    }
    return null;
  }
}
