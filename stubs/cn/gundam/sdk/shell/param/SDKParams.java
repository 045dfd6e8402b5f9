// Stand-in for the game SDK, a sign-in and billing service that no registry serves.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/**
 * Parameters of an SDK call by name.
 */
public class SDKParams extends HashMap<String, Object> {
}
