package net.midaza.harmony.gl.shaders

import android.opengl.GLES20
import android.opengl.GLES30

class ShaderManager {
    /**
     * Creates a [GameShader] using the specified [vertexShaderCode] and [fragmentShaderCode] and passes the Shader's ID to [createGameShader]
     */
    fun <T : GameShader> loadShader(vertexShaderCode: String, fragmentShaderCode: String, createGameShader: (Int) -> T): T {
        // The callback always receives a successfully linked program ID, since any failure throws
        // first.
        return createGameShader(loadShader(vertexShaderCode, fragmentShaderCode))
    }

    /**
     * Creates a shader program with the specified [vertexShaderCode] and [fragmentShaderCode]
     *
     * @return the shader program's ID
     */
    fun loadShader(vertexShaderCode: String, fragmentShaderCode: String): Int {
        val vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER)
        val pixelShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)

        // A stage that fails to compile is deleted by checkAndCompile; the other one goes with it.
        runCatching { checkAndCompile(vertexShader, vertexShaderCode) }.onFailure { GLES20.glDeleteShader(pixelShader) }.getOrThrow()
        runCatching { checkAndCompile(pixelShader, fragmentShaderCode) }.onFailure { GLES20.glDeleteShader(vertexShader) }.getOrThrow()

        // Compile the shaders, attach them to our program and link it
        val program = GLES20.glCreateProgram() // create a new empty GL Program
        GLES20.glAttachShader(program, vertexShader) // add the vertex shader to program
        GLES20.glAttachShader(program, pixelShader) // add the pixel shader to program
        GLES20.glLinkProgram(program) // creates OpenGL ES program executables

        val linkStatus = IntArray(1)
        GLES30.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)

        // GL_LINK_STATUS is GL_TRUE only when linking succeeded.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            // Read the log before deleting the program, since the handle is gone afterwards;
            // error() then throws IllegalStateException with it.
            val shaderInfo = GLES30.glGetProgramInfoLog(program)
            GLES30.glDeleteProgram(program)
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(pixelShader)
            error("Something went wrong while compiling shader $program! Status: ${linkStatus[0]}; Info: $shaderInfo")
        }

        // Unlink the shaders from the program and delete them
        GLES20.glDetachShader(program, vertexShader)
        GLES20.glDetachShader(program, pixelShader)

        // Once detached, deleting the shaders frees them at once; the linked program keeps its
        // executables and stays usable.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(pixelShader)

        return program
    }

    private fun checkAndCompile(shaderId: Int, code: String) {
        GLES20.glShaderSource(shaderId, code)
        GLES20.glCompileShader(shaderId)

        val compileStatus = IntArray(1)
        GLES30.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0)

        if (compileStatus[0] != GLES20.GL_TRUE) {
            // Fetch the compile log before glDeleteShader invalidates the handle.
            val shaderInfo = GLES30.glGetShaderInfoLog(shaderId)
            GLES30.glDeleteShader(shaderId)
            error("Something went wrong while compiling shader $shaderId! Status: ${compileStatus[0]}; Info: $shaderInfo")
        }
    }
}
