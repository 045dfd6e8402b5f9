// Stand-in for the game SDK, a sign-in and billing service that no registry serves.
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a receiver method that gets the event of this number: 1 init succeeded, 2 init failed,
 * 4 login succeeded, 5 login failed, 8 pay failed, 15 exit confirmed, 16 exit cancelled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
