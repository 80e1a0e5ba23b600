package launcher.core.cs2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Compiles SourcePawn plugins (.sp) with the compiler that SourceMod installs into the server.
 */
public class SourcePawnCompiler {

    private static final Logger LOGGER = Logger.getLogger(SourcePawnCompiler.class.getName());

    /**
     * The outcome of compiling one file.
     *
     * @param sourceFile the .sp file
     * @param success whether the compiler produced the plugin
     * @param output what the compiler printed
     */
    public record CompileResult(Path sourceFile, boolean success, String output) {
    }

    /**
     * The outcomes of compiling every file of a folder.
     */
    public static class BatchCompileResult {

        private final List<CompileResult> results;

        public BatchCompileResult(List<CompileResult> results) {
            this.results = List.copyOf(results);
        }

        public List<CompileResult> getResults() {
            return results;
        }

        public long getSuccessCount() {
            return results.stream().filter(CompileResult::success).count();
        }

        public long getFailureCount() {
            return results.size() - getSuccessCount();
        }

        public boolean isFullySuccessful() {
            return getFailureCount() == 0;
        }

        /**
         * Returns every file's compiler output, each under its name and outcome.
         */
        public String getFullOutput() {
            StringBuilder output = new StringBuilder();
            for (CompileResult result : results) {
                output.append("=== ").append(result.sourceFile().getFileName())
                        .append(result.success() ? " (OK)" : " (FAILED)").append(" ===\n")
                        .append(result.output().strip()).append("\n\n");
            }
            return output.toString();
        }
    }

    /**
     * Returns the .sp files directly in the folder, sorted by name.
     */
    public List<Path> findSourceFiles(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(file -> Files.isRegularFile(file) && file.getFileName().toString().endsWith(".sp"))
                    .sorted()
                    .toList();
        }
    }

    /**
     * Copies the .sp files of sourceFolder into the server's scripting folder and compiles each
     * into the server's plugins folder, with the source folder's include/ on the include path.
     */
    public BatchCompileResult compileAll(Path sourceFolder, Path serverDir) throws IOException {
        Path scriptingDir = serverDir.resolve(CS2Constants.SOURCEMOD_SCRIPTING_PATH);
        Path pluginsDir = serverDir.resolve(CS2Constants.SOURCEMOD_PLUGINS_PATH);
        Files.createDirectories(scriptingDir);
        Files.createDirectories(pluginsDir);
        String compilerName = System.getProperty("os.name").toLowerCase().contains("win") ? "spcomp.exe" : "spcomp";
        Path compiler = scriptingDir.resolve(compilerName).toAbsolutePath();
        Path includeDir = sourceFolder.resolve("include").toAbsolutePath();

        List<CompileResult> results = new ArrayList<>();
        for (Path source : findSourceFiles(sourceFolder)) {
            Path copy = Files.copy(source, scriptingDir.resolve(source.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            String pluginName = source.getFileName().toString().replaceAll("\\.sp$", ".smx");
            List<String> command = new ArrayList<>(List.of(compiler.toString(), copy.getFileName().toString()));
            if (Files.isDirectory(includeDir)) {
                command.add("-i" + includeDir);
            }
            command.add("-o" + pluginsDir.resolve(pluginName).toAbsolutePath());

            Process process = new ProcessBuilder(command)
                    .directory(scriptingDir.toFile())
                    .redirectErrorStream(true)
                    .start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                boolean success = process.waitFor() == 0;
                results.add(new CompileResult(source, success, output));
                LOGGER.info("Compiled " + source.getFileName() + ": " + (success ? "OK" : "FAILED"));
            } catch (InterruptedException e) {
                process.destroyForcibly();
                Thread.currentThread().interrupt();
                throw new IOException("Compilation interrupted", e);
            }
        }
        return new BatchCompileResult(results);
    }
}
