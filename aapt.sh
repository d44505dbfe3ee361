# Run by the pom: the AARs' classes into target/classes, R and the resources with aapt.
set -e
cd target
mkdir -p gen classes
res=
for a in aar/*.aar; do
    d=${a%.aar}
    unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes -x 'META-INF/*'
    [ -d $d/res ] && res="$res -S $d/res"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -J gen -F app.ap_ \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages \
    android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout
javac -d classes $(find gen -name R.java)
