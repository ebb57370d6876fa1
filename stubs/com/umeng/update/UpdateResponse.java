// Stand-in for the Umeng update SDK's UpdateResponse: the found update. None is ever found here.
package com.umeng.update;

public class UpdateResponse {
}
