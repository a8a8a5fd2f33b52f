/*
 * Single-method callback that receives one float delta per update call.
 */
package per.sunmes.lesrb.input;

public interface UpdateListener {

    void update(float delta);
}
