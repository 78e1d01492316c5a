package com.github.sn42.gwt.rpcasync.processor;

import static com.google.testing.compile.CompilationSubject.assertThat;
import static com.google.testing.compile.Compiler.javac;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.testing.compile.Compilation;
import com.google.testing.compile.JavaFileObjects;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles users' sources the way javac does with the processor on the classpath, one test a job.
 */
public class GenerateAsyncProcessorTest {

    @Rule
    public TemporaryFolder output = new TemporaryFolder();

    private static JavaFileObject source(String name, String... lines) {
        return JavaFileObjects.forSourceLines(name, lines);
    }

    private static Compilation compile(JavaFileObject... sources) {
        return javac().withProcessors(new GenerateAsyncProcessor()).compile(sources);
    }

    private String read(String generatedFile) throws Exception {
        return new String(Files.readAllBytes(new File(output.getRoot(), generatedFile).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void generatesAsyncInterfaceFoundByJavacOnTheClasspath() throws Exception {
        // No processor is handed in: javac finds it through META-INF/services on the test classpath.
        String outputDir = output.getRoot().getPath();
        boolean succeeded = ToolProvider.getSystemJavaCompiler().getTask(null, null, null,
                Arrays.asList("-d", outputDir, "-s", outputDir), null, Arrays.asList(
                source("test.BaseService", "package test;",
                        "interface BaseService extends com.google.gwt.user.client.rpc.RemoteService {}"),
                source("test.GreetingService", "package test;",
                        "@com.github.sn42.gwt.rpcasync.GenerateAsync",
                        "public interface GreetingService extends BaseService {",
                        "    String greet(String name);",
                        "    int count(java.util.List<String> names);",
                        "    void reset();",
                        "}"),
                source("test.Outer", "package test;",
                        "class Outer {",
                        "    @com.github.sn42.gwt.rpcasync.GenerateAsync",
                        "    interface NestedService extends BaseService { long size(); }",
                        "    @com.github.sn42.gwt.rpcasync.GenerateAsync",
                        "    interface GenericService<K> extends BaseService { <T> T pick(K key, T value); }",
                        "    void use(GreetingServiceAsync async, NestedServiceAsync nested) { async.reset(null); }",
                        "}"))).call();

        assertTrue(succeeded);
        assertEquals(String.join("\n", "package test;", "",
                "import com.google.gwt.user.client.rpc.AsyncCallback;",
                "import java.util.List;",
                "import javax.annotation.Generated;", "",
                "@Generated(\"com.github.sn42.gwt.rpcasync.processor.GenerateAsyncProcessor\")",
                "public interface GreetingServiceAsync {",
                "  void greet(String name, AsyncCallback<String> callback);", "",
                "  void count(List<String> names, AsyncCallback<Integer> callback);", "",
                "  void reset(AsyncCallback<Void> callback);",
                "}", ""), read("test/GreetingServiceAsync.java"));
        assertTrue(read("test/NestedServiceAsync.java").contains("void size(AsyncCallback<Long> callback);"));
        // Type variables of the service and of its methods are declared again on the async side.
        assertTrue(read("test/GenericServiceAsync.java").contains(String.join("\n",
                "public interface GenericServiceAsync<K> {", "  <T> void pick(K key, T value, AsyncCallback<T> callback);")));
    }

    @Test
    public void refusesClassAndEnumButGeneratesTheOthers() {
        JavaFileObject types = source("test.Types", "package test;",
                "import com.github.sn42.gwt.rpcasync.GenerateAsync;",
                "class Types {",
                "    @GenerateAsync class AClass {}",
                "    @GenerateAsync enum AnEnum { X }",
                "    @GenerateAsync interface OkService extends com.google.gwt.user.client.rpc.RemoteService {}",
                "    OkServiceAsync generated;",
                "}");
        Compilation compilation = compile(types);

        // A third error would be the missing OkServiceAsync.
        assertThat(compilation).hadErrorCount(2);
        assertThat(compilation).hadErrorContaining("@GenerateAsync annotation only applies to interfaces")
                .inFile(types).onLineContaining("class AClass");
        assertThat(compilation).hadErrorContaining("@GenerateAsync annotation only applies to interfaces")
                .inFile(types).onLineContaining("enum AnEnum");
    }

    @Test
    public void refusesInterfaceThatIsNoRemoteService() {
        JavaFileObject plain = source("test.Plain", "package test;",
                "@com.github.sn42.gwt.rpcasync.GenerateAsync interface Plain {}");

        assertThat(compile(plain)).hadErrorContaining("Type has to implement com.google.gwt.user.client.rpc.RemoteService")
                .inFile(plain).onLine(2).atColumn(45);
    }

    @Test
    public void refusesParameterNamedCallback() {
        JavaFileObject service = source("test.CbService", "package test;",
                "@com.github.sn42.gwt.rpcasync.GenerateAsync",
                "interface CbService extends com.google.gwt.user.client.rpc.RemoteService {",
                "    void go(String name, int callback);",
                "}");

        assertThat(compile(service)).hadErrorContaining(
                "The parameter name 'callback' is reserved for the AsyncCallback parameter")
                .inFile(service).onLine(4).atColumn(30);
    }

    @Test
    public void reportsMissingGwtTypes() {
        String message = "Type '%s' could not be found, check whether GWT is on the classpath "
                + "or if your GWT version is incompatible with this processor";
        JavaFileObject service = source("test.S", "package test;",
                "@com.github.sn42.gwt.rpcasync.GenerateAsync interface S {}");
        List<File> classpathWithoutGwt = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.contains("gwt-user")).map(File::new).collect(Collectors.toList());
        Compilation withoutGwt = javac().withProcessors(new GenerateAsyncProcessor())
                .withClasspath(classpathWithoutGwt).compile(service);

        // Only the missing type is reported: the annotated type is not even checked.
        String expected = String.format(message, "com.google.gwt.user.client.rpc.RemoteService");
        assertTrue(withoutGwt.errors().stream().allMatch(error -> expected.equals(error.getMessage(null))));
        assertThat(withoutGwt).hadErrorContaining(expected);

        Compilation withoutCallback = javac().withProcessors(new GenerateAsyncProcessor())
                .withClasspath(classpathWithoutGwt).compile(service, source("com.google.gwt.user.client.rpc.RemoteService",
                        "package com.google.gwt.user.client.rpc;", "public interface RemoteService {}"));
        assertThat(withoutCallback).hadErrorContaining(
                String.format(message, "com.google.gwt.user.client.rpc.AsyncCallback"));
    }

    @Test
    public void reportsAsyncTypeThatCannotBeWritten() {
        JavaFileObject services = source("test.Services", "package test;",
                "import com.github.sn42.gwt.rpcasync.GenerateAsync;",
                "import com.google.gwt.user.client.rpc.RemoteService;",
                "class Services {",
                "    @GenerateAsync interface HandService extends RemoteService {}",
                "    @GenerateAsync interface OkService extends RemoteService {}",
                "    static class Inner { @GenerateAsync interface OkService extends RemoteService {} }",
                "}");
        Compilation compilation = compile(services,
                source("test.HandServiceAsync", "package test;", "interface HandServiceAsync {}"));

        assertThat(compilation).hadErrorCount(2);
        assertThat(compilation).hadErrorContaining("cannot create file").inFile(services)
                .onLineContaining("HandService extends");
        assertThat(compilation).hadErrorContaining("cannot create file").inFile(services)
                .onLineContaining("static class Inner");
    }

}
