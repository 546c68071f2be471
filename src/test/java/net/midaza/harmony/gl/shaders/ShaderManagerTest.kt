/*
 * Checks that ShaderManager.loadShader passes the ID of the program it links to the factory that
 * builds the shader object.
 */
package net.midaza.harmony.gl.shaders

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShaderManagerTest {
    @Test
    fun loadShaderHandsTheLinkedProgramToTheShader() {
        val vertex = "void main() { gl_Position = vec4(0.0); }"
        val fragment = "void main() { gl_FragColor = vec4(1.0); }"
        val manager = ShaderManager()
        // Robolectric's GL numbers programs in order, so the next one follows this one.
        val previous = manager.loadShader(vertex, fragment)
        // The factory lambda gets the new program ID and wraps it in an anonymous GameShader,
        // whose programId is then compared.
        val shader = manager.loadShader(vertex, fragment) { id -> object : GameShader(id) {} }
        assertEquals(previous + 1, shader.programId)
    }
}
